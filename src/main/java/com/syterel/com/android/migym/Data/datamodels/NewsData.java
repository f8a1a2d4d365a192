package com.syterel.com.android.migym.Data.datamodels;

/**
 * One row of the news and info list: either a category (which opens to show its children) or a
 * page with its content. For a category the category id holds its parent's id; for a page it holds
 * the id of the category the page belongs to. The level is the indentation depth in the list.
 */
public class NewsData {

	private String id;
	private String name;
	private String catagoryId;
	/**
	 * This flag decides which meaning catagoryId carries: for a category it is the parent's id,
	 * for a page it is the id of the category the page belongs to.
	 */
	private boolean isCategory;
	/**
	 * Goes with childLength: the count describes rows inserted below an opened category, so it
	 * only matters while this flag is true.
	 */
	private boolean isOpened;
	private boolean isParent;
	private int level;
	/** How many child rows an opened category has inserted below itself. */
	private int childLength;
	/**
	 * Only pages carry content and a publish start date; for a category both stay null unless
	 * something sets them.
	 */
	private String pageContent;
	private String pagePublishStartDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCatagoryId() {
		return catagoryId;
	}

	public void setCatagoryId(String catagoryId) {
		this.catagoryId = catagoryId;
	}

	public boolean isCategory() {
		return isCategory;
	}

	public void setIsCategory(boolean isCategory) {
		this.isCategory = isCategory;
	}

	public boolean isOpened() {
		return isOpened;
	}

	public void setIsOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	public void setIsParent(boolean isParent) {
		this.isParent = isParent;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getChildLength() {
		return childLength;
	}

	public void setChildLength(int childLength) {
		this.childLength = childLength;
	}

	public String getPageContent() {
		return pageContent;
	}

	public void setPageContent(String pageContent) {
		this.pageContent = pageContent;
	}

	public String getPagePublishStartDate() {
		return pagePublishStartDate;
	}

	public void setPagePublishStartDate(String pagePublishStartDate) {
		this.pagePublishStartDate = pagePublishStartDate;
	}
}
