/*
 * Holds one gym location as a mutable bean with identity, address and contact fields, social
 * links, pass pricing, membership cards, promotions and several groupings of events. Event data is
 * kept in two forms: flat lists, and maps from a grouping key to its events, each map paired with
 * an ordered list of titles. Apart from the unit-of-measure check, the class only stores what
 * callers assign and never rebuilds one form from another. It is Serializable for Java
 * serialization, and serialize and create move it to and from JSON with Gson, which goes by field
 * names and ignores the Jackson annotations. equals and hashCode depend on gymResultId alone.
 */
package com.syterel.com.android.migym.Data.datamodels;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class Gym implements Serializable {

    /**
     * Java serialization checks this value when reading; changing it makes Gym objects serialized
     * earlier fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = -4829945728614171365L;
    /**
     * Defaults to false whenever neither JSON nor a caller sets it.
     */
    private boolean isQA=false;
    private List<BookIt> bookitdata;

    /**
     * Public as well as having accessors, so code can read or write it directly; Gson maps it
     * under the key youtube either way.
     */
    public boolean youtube;

    /**
     * These three title lists start null, unlike the resource and subcategory lists below, which
     * start empty. Gson uses the field names eventDateCategory, eventsByInstructor and
     * eventsByActivity as JSON keys, not the longer names of their accessors.
     */
    private ArrayList<String> eventDateCategory;
    private ArrayList<String> eventsByInstructor;
    private ArrayList<String> eventsByActivity;

    /**
     * Returns the stored list itself, so edits by the caller change this gym.
     */
    public ArrayList<String> getEventTitlesByDateCategory() {
        return eventDateCategory;
    }

    public void setEventTitlesByDateCategory(ArrayList<String> eventTitlesByDateCategory) {
        eventDateCategory = eventTitlesByDateCategory;
    }

    public ArrayList<String> getEventTitlesByInstructorCategory() {
        return eventsByInstructor;
    }

    public void setEventTitlesByInstructorCategory(ArrayList<String> eventTitlesByInstructorCategory) {
        eventsByInstructor = eventTitlesByInstructorCategory;
    }

    public boolean isQA() {
        return isQA;
    }

    public void setIsQA(boolean QA) {
        isQA = QA;
    }

    public List<BookIt> getBookitdata() {
        return bookitdata;
    }

    public void setBookitdata(List<BookIt> bookitdata) {
        this.bookitdata = bookitdata;
    }

    public boolean isYoutube() {
        return youtube;
    }

    public void setYoutube(boolean youtube) {
        this.youtube = youtube;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }



    private String youtubeUrl;




    private String hours;

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    /**
     * Jackson reads and writes this field under the key resultId, but Gson in serialize and create
     * ignores that annotation and uses the key gymResultId.
     */
    @JsonProperty("resultId")
    private String gymResultId;


    private String chainName;

	private String name;
	private String address;
	private String city;

	private String state;
	private String zip;
	private String country;
    private String faccbookUrl;
    private String twitterUrl;
    /**
     * Starts as an empty string rather than null. Gson keeps such defaults when the JSON omits the
     * key, because Gym has a no-argument constructor that runs the field initializers.
     */
    private String websiteUrl = "";
    private String webLinkUrl;
	private String email;

	private String shortName;
	private String favorite;
	/**
	 * Coordinates are kept as text, so any numeric use needs the caller to parse them.
	 */
	private String longitude;
	private String latitude;
	/**
	 * Boxed, so it stays null until set, and unboxing it unchecked in a caller would throw
	 * NullPointerException.
	 */
	private Double distance;

	private String barcodetype;
	private String termsAndConditions;
	private String feedback;
	private String chainId = "";
    /**
     * Each grouping map sends a key to that key's events. The maps start empty so a new gym can be
     * read without null checks, but setters can still replace them with null, and the getters hand
     * out the live map, not a copy.
     */
    private HashMap<String, List<Event>> eventsByActivityMap = new HashMap<String, List<Event>>();
    private HashMap<String, List<Event>> eventsByInstructorMap = new HashMap<String, List<Event>>();
    /**
     * Both lists start empty and are returned by reference, so editing a returned list edits this
     * gym's state.
     */
    private List<String> allTimeFiltersList = new ArrayList<String>();
    private List<String> selectedTimeFiltersList = new ArrayList<String>();
    private String customIconURL = "";

    /**
     * Starts at 0 and changes only through setClickCount; nothing here increments it, so callers
     * read, add and write it back.
     */
    private int clickCount = 0;

    //Added for Resource Section
    private ArrayList<String> eventTitlesByResourceCategory = new ArrayList<String>();
    private HashMap<String, List<Event>> eventsByResourceMap = new HashMap<String, List<Event>>();

    private String instagramUrl;
    private HashMap<String, List<Event>> eventsBySubcategoryMap = new HashMap<String, List<Event>>();
    private ArrayList<String> eventTitlesBySubcategory = new ArrayList<String>();
    /**
     * Unlike the other maps this one starts null, so readers must check for null until a setter or
     * the JSON supplies it.
     */
    private HashMap<String, Set<String>> categorySubCategoryMap;
    private String fullName;

    private String locationImageURL;

    //Added for activity category
    private ArrayList<String> eventTitlesByActivityCategoryAndSubCategory = new ArrayList<String>();
    private HashMap<String, List<Event>> eventsByActivityCategoryAndSubCategoryMap = new HashMap<String, List<Event>>();

    /**
     * Gson in create relies on this constructor; without a no-argument constructor it would
     * allocate the object without running the field initializers, leaving the default lists, maps
     * and empty strings null.
     */
    public Gym() {
	}
    
    /**
     * Builds a gym that carries only its identity, which is enough for equals and hashCode to
     * match it against a fully loaded gym.
     */
    public Gym(String gymResultId) {
    	this.gymResultId = gymResultId;
    }

    public String getGymResultId() {
        return gymResultId;
    }

    public void setGymResultId(String gymResultId) {
        this.gymResultId = gymResultId;
    }

    public String getChainName() {
        return chainName;
    }

    public void setChainName(String chainName) {
        this.chainName = chainName;
    }

	public List<Promotion> getPromotions() {
		return promotions;
	}

	public void setPromotions(List<Promotion> promotions) {
		this.promotions = promotions;
	}

	@JsonIgnore
	private List<Promotion> promotions;

	public List<MembershipCard> getMembershipCards() {
		return membershipCards;
	}

	public void setMembershipCards(List<MembershipCard> membershipCards) {
		this.membershipCards = membershipCards;
	}

	private List<MembershipCard> membershipCards;

	private List<Phone> phones;

    /**
     * events, allEvents and pastEvents are three separate lists filled only by their setters;
     * nothing here keeps them in step or filters one from another.
     */
    private List<Event> events;

    private List<Event> allEvents;

    /**
     * Two single-event slots set only through their setters; neither is derived from the event
     * lists.
     */
    private Event nextEvent, nextMyScheduleEvent;

    public List<Phone> getPhones() {
		return phones;
	}

	public void setPhones(List<Phone> phones) {
		this.phones = phones;
	}

	public List<Event> getEvents() {
        return events;
    }
    public List<Event> getAllEvents() {
        return allEvents;
    }

    public void setAllEvents(List<Event> allEvents) {
        this.allEvents = allEvents;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public void setNextEvent(Event event) {
        nextEvent = event;
    }

    public Event getNextEvent() {
        return nextEvent;
    }


    public void setNextMyScheduleEvent(Event event) {
        nextMyScheduleEvent = event;
    }

    public Event getNextMyScheduleEvent() {
        return nextMyScheduleEvent;
    }

    public ArrayList<String> getEventTitlesByActivityCategory() {
        return eventsByActivity;
    }

    public void setEventTitlesByActivityCategory(ArrayList<String> event) {
        this.eventsByActivity = event;
    }


    public String getTrialPassEmailAddress() {
        return trialPassEmailAddress;
    }

    public void setTrialPassEmailAddress(String trialPassEmailAddress) {
        this.trialPassEmailAddress = trialPassEmailAddress;
    }

    private String trialPassEmailAddress;

    public String getFeedbackEmailAddress() {
        return feedbackEmailAddress;
    }

    public void setFeedbackEmailAddress(String feedbackEmailAddress) {
        this.feedbackEmailAddress = feedbackEmailAddress;
    }

    private String feedbackEmailAddress;

    public List<FreeTrialPass> getFreeTrialPasses() {
        return freeTrialPasses;
    }

    public void setFreeTrialPasses(List<FreeTrialPass> freeTrialPasses) {
        this.freeTrialPasses = freeTrialPasses;
    }

    private List<FreeTrialPass> freeTrialPasses;
    private List<Event> pastEvents;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getFaccbookUrl() {
		return faccbookUrl;
	}

	public void setFaccbookUrl(String faccbookUrl) {
		this.faccbookUrl = faccbookUrl;
	}

	public String getTwitterUrl() {
		return twitterUrl;
	}

	public void setTwitterUrl(String twitterUrl) {
		this.twitterUrl = twitterUrl;
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public void setWebsiteUrl(String websiteUrl) {
		this.websiteUrl = websiteUrl;
	}

	public String getWebLinkUrl() {
		return webLinkUrl;
	}

	public void setWebLinkUrl(String webLinkUrl) {
		this.webLinkUrl = webLinkUrl;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Only methods carrying this annotation can be called from page script when a Gym is added to
	 * a WebView with addJavascriptInterface; the short name, longitude and latitude getters are
	 * the three exposed.
	 */
	@JavascriptInterface
	public String getShortName() {
		return this.shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getFavorite() {
		return this.favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	@JavascriptInterface
	public String getLongitude() {
		return this.longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	@JavascriptInterface
	public String getLatitude() {
		return this.latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public String getBarcodetype() {
		return barcodetype;
	}

	public void setBarcodetype(String barcodetype) {
		this.barcodetype = barcodetype;
	}

	public String getTermsAndConditions() {
		return termsAndConditions;
	}

	public void setTermsAndConditions(String termsAndConditions) {
		this.termsAndConditions = termsAndConditions;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

    public List<Event> getPastEvents() {
        return pastEvents;
    }

    public void setPastEvents(List<Event> pastEvents) {
        this.pastEvents = pastEvents;
    }

	/**
	 * A float that defaults to 0 when never set, which reads the same as a real zero rate.
	 */
	private float standardGymPassRate;

	public float getStandardGymPassRate() {
		return standardGymPassRate;
	}

	public void setStandardGymPassRate(float standardGymPassRate) {
		this.standardGymPassRate = standardGymPassRate;
	}

	private float migymDiscount;

	public float getMigymDiscount() {
		return migymDiscount;
	}

	public void setMigymDiscount(float migymDiscount) {
		this.migymDiscount = migymDiscount;
	}

	private String passType;

	public String getPassType() {
		return passType;
	}

	public void setPassType(String passType) {
		this.passType = passType;
	}

	private long passValidInterval;

	public long getPassValidInterval() {
		return passValidInterval;
	}

	public void setPassValidInterval(long passValidInterval) {
		this.passValidInterval = passValidInterval;
	}

	private String unitOfMeasure;

	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}

	/**
	 * Keeps the value only when it is M or K in any case, stored as given, and sets null
	 * otherwise: "k" is stored as "k" and "mi" becomes null. The argument must not be null,
	 * because equalsIgnoreCase is called on it. Gson writes fields directly, so JSON read by
	 * create skips this check.
	 */
	public void setUnitOfMeasure(String unitOfMeasure) {
		if (unitOfMeasure.equalsIgnoreCase("M")|| unitOfMeasure.equalsIgnoreCase("K"))
		this.unitOfMeasure = unitOfMeasure;
		else this.unitOfMeasure=null;
	}

	private String phone;

	/**
	 * A single phone string kept apart from the phones list; neither setter touches the other.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPhone() {
		return this.phone;
	}

    private String checkInInstructions;

    public void setCheckInInstructions(String checkInInstructions) {
        this.checkInInstructions = checkInInstructions;
    }

    public String getCheckInInstructions() {
        return this.checkInInstructions;
    }

	/**
	 * Joins only the parts that are present, skipping an empty or null address, city or state
	 * together with its separator. zip is always appended, and StringBuilder writes a null zip as
	 * the text null. For 1 Main St, Springfield, IL, 62701 the one-line result is "1 Main St,
	 * Springfield, IL 62701", and the multi-line form puts a newline in place of the first comma
	 * and space.
	 */
	public String getFullAddress(boolean multiLineAddress) {
		StringBuilder sb = new StringBuilder();
		
		if (!TextUtils.isEmpty(address)) {
			sb.append(address);
			
			if (multiLineAddress) {
				sb.append('\n');
			} else {
				sb.append(", ");
			}
		}
		
		if (!TextUtils.isEmpty(city)) {
			sb.append(city);
			sb.append(", ");
		}
		
		if (!TextUtils.isEmpty(state)) {
			sb.append(state);
			sb.append(' ');
		}

		sb.append(zip);
		
		return sb.toString();
	}
	
	/**
	 * Writes every non-transient field as JSON with a fresh default Gson. Keys are the field names
	 * and null fields are left out. Nested lists of events, promotions, cards and phones are
	 * written along with the gym.
	 */
	public String serialize() {
		Gson gson = new Gson();
		
		return gson.toJson(this);
	}
	
	/**
	 * Reverses serialize. Gson builds the Gym through the no-argument constructor and then sets
	 * fields straight from the JSON, so setters are bypassed and keys absent from the JSON leave
	 * the initial values in place. Malformed JSON makes Gson throw JsonSyntaxException.
	 */
	public static Gym create(String result) {
		Gson gson = new Gson();
		
		return gson.fromJson(result, Gym.class);
	}
	
	public void setChainId(String chainId) {
		this.chainId = chainId;
	}
	
	public String getChainId() {
		return chainId;
	}
	
	/**
	 * Two gyms are equal when their gymResultId strings match, whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		
		if (null != o && o instanceof Gym) {
			Gym gym = (Gym) o;
			
			result = this.gymResultId.equals(gym.gymResultId);
		}
		
		return result;
	}

	/**
	 * Hashes only gymResultId so it agrees with equals; this lets gyms serve as HashMap keys or
	 * HashSet members, and a null id hashes to 0.
	 */
	@Override
	public int hashCode() {
		return gymResultId == null ? 0 : gymResultId.hashCode();
	}

    public void setEventsByActivityMap(HashMap<String, List<Event>> eventsByActivityMap) {
        this.eventsByActivityMap = eventsByActivityMap;
    }

    public HashMap<String, List<Event>> getEventsByActivityMap() {
        return eventsByActivityMap;
    }

    public void setEventsByInstructorMap(
            HashMap<String, List<Event>> eventsByInstructorMap) {
        this.eventsByInstructorMap = eventsByInstructorMap;
    }

    public HashMap<String, List<Event>> getEventsByInstructorMap() {
        return eventsByInstructorMap;
    }

    public List<String> getAllTimeFiltersList() {
        return allTimeFiltersList;
    }

    public void setAllTimeFiltersList(List<String> allTimeFiltersList) {
        this.allTimeFiltersList = allTimeFiltersList;
    }

    public List<String> getSelectedTimeFiltersList() {
        return selectedTimeFiltersList;
    }

    public void setSelectedTimeFiltersList(List<String> selectedTimeFiltersList) {
        this.selectedTimeFiltersList = selectedTimeFiltersList;
    }

    public void setCustomIconURL(String customIconURL) {
        this.customIconURL = customIconURL;
    }

    public String getCustomIconURL() {
        return customIconURL;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public void setEventTitlesByResourceCategory(ArrayList<String> eventTitlesByResourceCategory) {
        this.eventTitlesByResourceCategory = eventTitlesByResourceCategory;
    }
    public void setEventsByResourceMap(HashMap<String, List<Event>> eventsByResourceMap) {
        this.eventsByResourceMap = eventsByResourceMap;
    }

    public ArrayList<String> getEventTitlesByResourceCategory() {
        return eventTitlesByResourceCategory;
    }

    public HashMap<String, List<Event>> getEventsByResourceMap() {
        return eventsByResourceMap;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setEventsBySubcategoryMap(HashMap<String, List<Event>> eventsBySubcategoryMap) {
        this.eventsBySubcategoryMap = eventsBySubcategoryMap;
    }

    public HashMap<String, List<Event>> getEventsBySubcategoryMap() {
        return eventsBySubcategoryMap;
    }

    public void setEventTitlesBySubcategory(ArrayList<String> eventTitlesBySubcategory) {
        this.eventTitlesBySubcategory = eventTitlesBySubcategory;
    }

    public ArrayList<String> getEventTitlesBySubcategory() {
        return eventTitlesBySubcategory;
    }

    public void setCategorySubCategoryMap(HashMap<String, Set<String>> categorySubCategoryMap) {
        this.categorySubCategoryMap = categorySubCategoryMap;
    }

    public HashMap<String, Set<String>> getCategorySubCategoryMap() {
        return categorySubCategoryMap;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLocationImageURL() {
        return locationImageURL;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setLocationImageURL(String locationImageURL) {
        this.locationImageURL = locationImageURL;
    }

    public ArrayList<String> getEventTitlesByActivityCategoryAndSubCategory() {
        return eventTitlesByActivityCategoryAndSubCategory;
    }

    public HashMap<String, List<Event>> getEventsByActivityCategoryAndSubCategoryMap() {
        return eventsByActivityCategoryAndSubCategoryMap;
    }

    public void setEventTitlesByActivityCategoryAndSubCategory(ArrayList<String> eventTitlesByActivityCategoryAndSubCategory) {
        this.eventTitlesByActivityCategoryAndSubCategory = eventTitlesByActivityCategoryAndSubCategory;
    }

    public void setEventsByActivityCategoryAndSubCategoryMap(HashMap<String, List<Event>> eventsByActivityCategoryAndSubCategoryMap) {
        this.eventsByActivityCategoryAndSubCategoryMap = eventsByActivityCategoryAndSubCategoryMap;
    }
    
    //Time Zone
    private String timezone="";

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getTimezone() {
        return timezone;
    }
}
