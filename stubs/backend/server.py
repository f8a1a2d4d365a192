#!/usr/bin/env python3
"""Stand-in for the MiGym backend (API v2.3) used by the app and its tests on this machine.

A small working replacement written from the app's DAOs and parsers: it serves the v2.3 calls
under /v2.3/, the TRP membership sign-in (/MiGymServices/{chain}/login), Google geocoding
(/maps/api/geocode/json), the Foursquare calls of socialmedia/foursquare/FoursquareApp
(/v2/venues/search, /v2/checkins/add, /oauth2/...), tiny generated PNGs under /static/ and a few
HTML pages under /pages/. All answers are computed from data.json and the server's own state.

Start:  python3 stubs/backend/server.py --port 8443 --state-dir target/stub-backend
Stop:   kill $(cat target/stub-backend/server.pid)

Python 3 standard library only; the certificate is made with the openssl CLI, the truststore
(DIR/truststore.p12, password "changeit") with the JDK's keytool. See README.md beside this file.
"""

import argparse
import datetime as dt
import hashlib
import hmac
import json
import math
import os
import re
import secrets
import shutil
import signal
import ssl
import struct
import subprocess
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit, quote

HERE = os.path.dirname(os.path.abspath(__file__))
API_PREFIX = "/v2.3/"
WEEKDAYS = ["Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"]
ADMIN_HEADER = "X-Stub-Admin"


class ApiError(Exception):
    """An error answered as {"error":{"code","message":{"en"}}} with an HTTP status."""

    def __init__(self, status, code, message):
        Exception.__init__(self, message)
        self.status, self.code, self.message = status, code, message


def norm(text):
    """Text compared with whitespace removed and case ignored (the app strips whitespace)."""
    return re.sub(r"\s+", "", str(text or "")).lower()


def present(value):
    return value is not None and value != "" and value.lower() != "null"


def distance_km(lat1, lon1, lat2, lon2):
    r = 6371.0
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lon2 - lon1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * r * math.asin(math.sqrt(a))


def to_float(text):
    try:
        value = float(text)
    except (TypeError, ValueError):
        return None
    return value if math.isfinite(value) else None


def png_bytes(name, size=16):
    """A tiny solid-colour PNG whose colour comes from the name."""
    digest = hashlib.sha1(name.encode("utf-8")).digest()
    pixel = bytes(digest[:3])
    raw = b"".join(b"\x00" + pixel * size for _ in range(size))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


# ---------------------------------------------------------------------------------------------
# Certificate and truststore

def ensure_certificate(state_dir):
    key = os.path.join(state_dir, "server.key")
    crt = os.path.join(state_dir, "server.crt")
    store = os.path.join(state_dir, "truststore.p12")
    if not (os.path.exists(key) and os.path.exists(crt)):
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-sha256",
                        "-keyout", key, "-out", crt, "-days", "3650",
                        "-subj", "/CN=127.0.0.1/O=MiGym stand-in backend",
                        "-addext", "subjectAltName=IP:127.0.0.1,DNS:localhost",
                        "-addext", "basicConstraints=critical,CA:TRUE"],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        if os.path.exists(store):
            os.remove(store)
    if not os.path.exists(store):
        keytool = shutil.which("keytool")
        if keytool is None and os.environ.get("JAVA_HOME"):
            keytool = os.path.join(os.environ["JAVA_HOME"], "bin", "keytool")
        if keytool is None:
            raise SystemExit("keytool not found (install a JDK or set JAVA_HOME)")
        subprocess.run([keytool, "-importcert", "-noprompt", "-alias", "stub-backend", "-file", crt,
                        "-keystore", store, "-storetype", "PKCS12", "-storepass", "changeit"],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return key, crt


# ---------------------------------------------------------------------------------------------
# The backend: seed data plus runtime state

class Backend:

    def __init__(self, data_path, state_dir):
        with open(data_path, encoding="utf-8") as f:
            self.data = json.load(f)
        self.state_dir = state_dir
        self.state_path = os.path.join(state_dir, "state.json")
        settings = self.data.get("settings", {})
        self.token_ttl = settings.get("token_ttl_seconds", 86400)
        self.days_ahead = settings.get("schedule_days_ahead", 14)
        self.days_back = settings.get("schedule_days_back", 1)
        self.search_limit = settings.get("search_limit", 25)
        self.rules = self.data.get("booking_rules", {})
        self.lock = threading.RLock()
        self.chains = {c["chain_id"]: c for c in self.data["chains"]}
        self.gyms = {g["result_id"]: g for g in self.data["gyms"]}
        self.members = {m["id"]: m for m in self.data["members"]}
        self.templates = {t["id"]: t for t in self.data["class_templates"]}
        seed_path = os.path.join(state_dir, "token.seed")
        if not os.path.exists(seed_path):
            with open(seed_path, "w") as f:
                f.write(secrets.token_hex(16))
        with open(seed_path) as f:
            self.token_seed = f.read().strip().encode()
        self.reset_state()

    # -- state --------------------------------------------------------------------------------

    def reset_state(self):
        self.state = {
            "tokens": {},            # token -> {"member", "gym", "issued"}
            "bookings": [],          # {"member", "event_id", "gym", "item_id", "created"}
            "released": [],          # "event_id|member": seeded (reserved_by) places given back
            "waitlists": {},         # event_id -> [{"member", "item_id"}]
            "credits": {m["id"]: {p["item_id"]: p.get("item_count", 0) for p in m.get("packages", [])}
                        for m in self.data["members"]},
            "barcodes": [],          # {"chain_id", "barcode", "device"}
            "accounts": [dict(a) for a in self.data.get("purchase_accounts", [])],
            "transactions": {},      # transaction_id -> {...}
            "next_transaction": 1000,
            "approve_payments": 0,   # set only through the admin hook
            "fsq_codes": {}, "fsq_tokens": {}, "checkins": [],
            "passwords": {},         # member id -> password changed elsewhere (admin set_password)
            "closed_gyms": [],       # gyms taken off the backend (admin close_gym): unknown from then on
        }
        self.save()

    def save(self):
        tmp = self.state_path + ".tmp"
        with open(tmp, "w", encoding="utf-8") as f:
            json.dump(self.state, f)
        os.replace(tmp, self.state_path)

    # -- time ---------------------------------------------------------------------------------

    @staticmethod
    def now():
        return dt.datetime.now().astimezone().replace(second=0, microsecond=0)

    @staticmethod
    def iso(moment):
        return moment.isoformat(timespec="seconds")

    def day_at(self, days, hhmm="00:00"):
        today = self.now().replace(hour=0, minute=0)
        hour, minute = (int(x) for x in hhmm.split(":"))
        day = (today + dt.timedelta(days=days)).replace(tzinfo=None, hour=hour, minute=minute)
        return day.astimezone()

    # -- lookups ------------------------------------------------------------------------------

    def chain_by_name(self, name, required=True):
        for chain in self.chains.values():
            if norm(chain["chain_name"]) == norm(name) and norm(name):
                return chain
        if not required:
            return None
        if not present(name):
            raise ApiError(400, "mg_empty_chain_name", "The chain name is missing.")
        raise ApiError(404, "mg_not_found_chain", "Chain not found.")

    def chain_by_id(self, chain_id):
        if not present(chain_id):
            raise ApiError(400, "mg_empty_chain_name", "The chain id is missing.")
        chain = self.chains.get(str(chain_id).strip())
        if chain is None:
            raise ApiError(404, "mg_not_found_chain", "Chain not found.")
        return chain

    def gym(self, gym_id):
        if not present(gym_id):
            raise ApiError(400, "mg_empty_gym_id", "The gym id is missing.")
        gym = self.gyms.get(gym_id.strip())
        if gym is None or gym_id.strip() in self.state.get("closed_gyms", []):
            raise ApiError(404, "mg_not_found_gym", "Gym not found.")
        return gym

    def chain_gyms(self, chain_id):
        return [g for g in self.data["gyms"] if g["chain_id"] == chain_id]

    def default_chain(self):
        return self.data["chains"][0]

    # -- authentication -----------------------------------------------------------------------

    def token_for(self, member_id, gym_id):
        mac = hmac.new(self.token_seed, ("%s|%s" % (member_id, gym_id)).encode(), hashlib.sha256)
        return "tk" + mac.hexdigest()[:30]

    def login(self, username, password, gym_id):
        if not present(username) or not present(password):
            raise ApiError(401, "mg_empty_credentials", "Please enter your username and password.")
        gym = self.gym(gym_id)
        member = self.check_credentials(username, password, gym["chain_id"])
        token = self.token_for(member["id"], gym["result_id"])
        # The same token on every login; logging in again renews it.
        self.state["tokens"][token] = {"member": member["id"], "gym": gym["result_id"], "issued": time.time()}
        self.save()
        return member, token

    def check_credentials(self, username, password, chain_id):
        for member in self.data["members"]:
            if member["chain_id"] == chain_id and member["username"].lower() == username.strip().lower():
                if hmac.compare_digest(self.state.get("passwords", {}).get(member["id"], member["password"]), password):
                    return member
                break
        raise ApiError(401, "mg_invalid_login", "Invalid username or password.")

    def member_for_token(self, token):
        entry = self.state["tokens"].get(token)
        if entry is None:
            raise ApiError(401, "mg_invalid_auth_token", "Your session is not valid. Please log in again.")
        if time.time() - entry["issued"] > self.token_ttl:
            raise ApiError(401, "mg_invalid_auth_token", "Your session has expired. Please log in again.")
        return self.members[entry["member"]], entry["gym"]

    def member(self, q, gym, required):
        """The member the request's credentials name for the gym (auth_token, else username and
        password); None for an anonymous call that may be anonymous."""
        member = None
        tokens = [t for t in q.all("auth_token") if present(t)]
        if tokens:
            for token in tokens:
                candidate, token_gym = self.member_for_token(token)
                if candidate["chain_id"] == gym["chain_id"]:
                    member = candidate
                    break
            if member is None:
                raise ApiError(403, "mg_forbidden_request", "This session belongs to another club.")
        elif present(q.get("username")) and present(q.get("password")):
            member = self.check_credentials(q.get("username"), q.get("password"), gym["chain_id"])
        if member is None:
            if required:
                raise ApiError(401, "mg_empty_auth_token", "Please log in first.")
            return None
        user_id = q.get("user_id")
        if present(user_id) and user_id != member["id"]:
            raise ApiError(403, "mg_forbidden_request", "The user does not match the session.")
        return member

    # -- classes ------------------------------------------------------------------------------

    def session_times(self, template, day):
        start = day.replace(tzinfo=None)
        hour, minute = (int(x) for x in template["start"].split(":"))
        start = start.replace(hour=hour, minute=minute).astimezone()
        return start, start + dt.timedelta(minutes=template["minutes"])

    def sessions_for_gym(self, gym_id):
        out = []
        for day_offset in range(-self.days_back, self.days_ahead + 1):
            day = self.day_at(day_offset)
            for template in self.data["class_templates"]:
                if gym_id in template["gyms"] and WEEKDAYS[day.weekday()] in template["weekdays"]:
                    start, end = self.session_times(template, day)
                    out.append(self.session(gym_id, template, start, end))
        out.sort(key=lambda s: (s["start"], s["event_id"]))
        return out

    def session(self, gym_id, template, start, end):
        event_id = "%s-%s-%s" % (gym_id, template["id"], start.strftime("%Y%m%d%H%M"))
        return {"event_id": event_id, "gym_id": gym_id, "template": template, "start": start, "end": end}

    def find_session(self, event_id, gym_id=None):
        match = re.match(r"^(\d+)-(.+)-(\d{12})$", event_id or "")
        if not match:
            return None
        gym, template_id, stamp = match.groups()
        template = self.templates.get(template_id)
        if template is None or gym not in self.gyms or gym not in template["gyms"]:
            return None
        if gym_id is not None and gym_id != gym:
            return None
        try:
            naive = dt.datetime.strptime(stamp, "%Y%m%d%H%M")
        except ValueError:
            return None
        day = naive.replace(hour=0, minute=0).astimezone()
        start, end = self.session_times(template, day)
        if start.strftime("%Y%m%d%H%M") != stamp or WEEKDAYS[start.weekday()] not in template["weekdays"]:
            return None
        # Only the classes of the rolling window exist (a week of past classes stays readable).
        if not (self.day_at(-max(self.days_back, 7)) <= start < self.day_at(self.days_ahead + 1)):
            return None
        return self.session(gym, template, start, end)

    def bookers(self, event_id, template):
        """Members holding a place: seeded reservations not given back, then app bookings."""
        out = [m for m in template.get("reserved_by", []) if "%s|%s" % (event_id, m) not in self.state["released"]]
        out += [b["member"] for b in self.state["bookings"] if b["event_id"] == event_id]
        return out

    def windows(self, s):
        start = s["start"]
        return {
            "bookable_start": start - dt.timedelta(days=self.rules.get("bookable_days_before", 7)),
            "bookable_end": start - dt.timedelta(minutes=self.rules.get("bookable_minutes_before_start", 15)),
            "cancellable_end": start - dt.timedelta(minutes=self.rules.get("cancellable_minutes_before_start", 60)),
        }

    def chain_features_of(self, chain_id):
        """The chain's features with the test's chain_feature overrides applied."""
        return dict(self.chains[chain_id]["features"], **self.state.get("feature_overrides", {}).get(chain_id, {}))

    def features_for(self, gym):
        chain = self.chains[gym["chain_id"]]
        merged = dict(chain.get("location_features_default", {}))
        merged.update(gym.get("location_features", {}))
        return merged

    def status_for(self, s, member):
        t = s["template"]
        booked = self.bookers(s["event_id"], t)
        waiting = [w["member"] for w in self.state["waitlists"].get(s["event_id"], [])]
        full = len(booked) >= t["capacity"]
        waitlist_on = t.get("waitlist_enabled", False) and self.features_for(self.gyms[s["gym_id"]]).get("waitlist_enabled", True)
        if member is not None and member["id"] in booked:
            return "BOOKED"
        if member is not None and member["id"] in waiting:
            return "WAITLISTED"
        if not t.get("bookable", True):
            return "UNBOOKABLE"
        if full:
            return "WAITLIST_AVAILABLE" if waitlist_on else "UNBOOKABLE"
        return "BOOKABLE"

    def session_json(self, s, member, now):
        t, gym = s["template"], self.gyms[s["gym_id"]]
        w = self.windows(s)
        booked = self.bookers(s["event_id"], t)
        instructor = self.data["instructors"].get(t.get("instructor"), {})
        out = {
            "event_id": s["event_id"], "gym_id": s["gym_id"], "title": t["title"],
            "category": t["category"], "subcategory": t.get("subcategory", ""),
            "event_description": t.get("description", ""),
            "instructor": {"name": instructor.get("name", ""), "description": instructor.get("description", ""),
                           "picture_url": "{base}/static/" + instructor["picture"] if instructor.get("picture") else "",
                           "phone": instructor.get("phone", "")},
            "instructor_desc": instructor.get("description", ""),
            "resource_name": t.get("resource_name", ""),
            "location_short_name": gym.get("short_name", ""), "site_name": gym.get("short_name", ""),
            "location_full_name": gym.get("full_name", gym["name"]),
            "start_date": self.iso(s["start"]), "end_date": self.iso(s["end"]),
            "bookable_start_date": self.iso(w["bookable_start"]), "bookable_end_date": self.iso(w["bookable_end"]),
            "cancellable_end_date": self.iso(w["cancellable_end"]),
            "bookable": bool(t.get("bookable", True)) and now < w["bookable_end"],
            "cancellable": bool(t.get("cancellable", True)),
            "event_booking_status": self.status_for(s, member),
            "slots_total": t["capacity"], "slots_available": max(0, t["capacity"] - len(booked)),
            "hide_full_sessions": False, "childcare": bool(t.get("childcare", False)),
            "price": t.get("price", 0), "waitlist_enabled": bool(t.get("waitlist_enabled", False)),
            "timezone_id": str(s["start"].tzinfo), "timezone_short": s["start"].strftime("%Z"),
            "more_info_url": "{base}/pages/class?id=" + quote(s["event_id"]),
        }
        out.update(self.state.get("session_fields", {}).get(s["event_id"], {}))  # admin session_field
        return out

    # -- packages -----------------------------------------------------------------------------

    def usable_packages(self, member):
        credits = self.state["credits"].setdefault(member["id"], {})
        out = []
        for p in member.get("packages", []):
            count = credits.get(p["item_id"], p.get("item_count", 0))
            if p.get("unlimited") or count > 0:
                out.append({"item_id": p["item_id"], "item_name": p["item_name"], "item_count": str(count),
                            "price": str(p.get("price", "0")), "unlimited": bool(p.get("unlimited"))})
        return out

    def take_credit(self, member, item_id):
        for p in member.get("packages", []):
            if p["item_id"] == item_id:
                credits = self.state["credits"].setdefault(member["id"], {})
                count = credits.get(item_id, p.get("item_count", 0))
                if p.get("unlimited"):
                    return True
                if count > 0:
                    credits[item_id] = count - 1
                    return True
                return False
        return False

    def give_credit(self, member_id, item_id):
        member = self.members.get(member_id)
        for p in (member or {}).get("packages", []):
            if p["item_id"] == item_id and not p.get("unlimited"):
                credits = self.state["credits"].setdefault(member_id, {})
                credits[item_id] = credits.get(item_id, p.get("item_count", 0)) + 1

    def paid(self, template):
        return (template.get("price") or 0) > 0

    def remove_booking(self, event_id, member_id, template):
        for b in self.state["bookings"]:
            if b["event_id"] == event_id and b["member"] == member_id:
                self.state["bookings"].remove(b)
                if b.get("item_id"):
                    self.give_credit(member_id, b["item_id"])
                return True
        if member_id in template.get("reserved_by", []):
            key = "%s|%s" % (event_id, member_id)
            if key not in self.state["released"]:
                self.state["released"].append(key)
                return True
        return False

    def promote_waitlist(self, s):
        """Gives a freed place to the first waitlisted member who can take it."""
        t = s["template"]
        queue = self.state["waitlists"].get(s["event_id"], [])
        while queue and len(self.bookers(s["event_id"], t)) < t["capacity"]:
            entry = queue.pop(0)
            member = self.members[entry["member"]]
            item_id = None
            if self.paid(t):
                choices = [entry["item_id"]] if entry.get("item_id") else [p["item_id"] for p in self.usable_packages(member)]
                item_id = next((i for i in choices if self.take_credit(member, i)), None)
                if item_id is None:
                    continue
            self.state["bookings"].append({"member": member["id"], "event_id": s["event_id"], "gym": s["gym_id"],
                                           "item_id": item_id, "created": time.time()})


# ---------------------------------------------------------------------------------------------
# Query helper

class Query:
    def __init__(self, pairs):
        self.pairs = pairs

    def get(self, key, default=""):
        for k, v in self.pairs:
            if k == key:
                return v
        return default

    def all(self, key):
        return [v for k, v in self.pairs if k == key]


# ---------------------------------------------------------------------------------------------
# HTTP handler

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "MiGymStandIn/1.0"
    backend = None  # set in main
    admin_secret = None

    def log_message(self, fmt, *args):
        if os.environ.get("STUB_BACKEND_QUIET") != "1":
            sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))

    def parse_request(self):
        # Some app URLs carry raw spaces (the geocode address is not encoded); keep them as %20.
        line = str(self.raw_requestline, "iso-8859-1").rstrip("\r\n")
        parts = line.split(" ")
        if len(parts) > 3 and parts[-1].startswith("HTTP/"):
            line = parts[0] + " " + "%20".join(parts[1:-1]) + " " + parts[-1]
            self.raw_requestline = (line + "\r\n").encode("iso-8859-1")
        return BaseHTTPRequestHandler.parse_request(self)

    def do_GET(self):
        self.dispatch()

    do_POST = do_PUT = do_DELETE = do_PATCH = do_GET

    # -- plumbing -----------------------------------------------------------------------------

    def send_body(self, status, body, content_type="application/json; charset=utf-8", extra_headers=None):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (extra_headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def base(self):
        return "https://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1])

    def fill_base(self, value):
        if isinstance(value, str):
            return value.replace("{base}", self.base())
        if isinstance(value, list):
            return [self.fill_base(v) for v in value]
        if isinstance(value, dict):
            return {k: self.fill_base(v) for k, v in value.items()}
        return value

    def send_json(self, status, obj):
        self.send_body(status, json.dumps(self.fill_base(obj)))

    def dispatch(self):
        split = urlsplit(self.path)
        pairs = parse_qsl(split.query, keep_blank_values=True)
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length > 0 else b""
        if body and "x-www-form-urlencoded" in (self.headers.get("Content-Type") or "").lower():
            pairs += parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True)
        q = Query(pairs)
        path = split.path
        b = self.backend
        try:
            with b.lock:
                if path.startswith(API_PREFIX):
                    self.api(path[len(API_PREFIX):].strip("/"), q)
                elif re.match(r"^/MiGymServices/[^/]+/login/?$", path):
                    self.trp_login(path.split("/")[2], q)
                elif path == "/maps/api/geocode/json":
                    self.geocode(q)
                elif path.startswith("/v2/") or path.startswith("/oauth2/"):
                    self.foursquare(path, q)
                elif path.startswith("/static/"):
                    self.send_body(200, png_bytes(path), "image/png")
                elif path.startswith("/pages/"):
                    self.page(path[len("/pages/"):], q)
                elif path.startswith("/__admin/"):
                    self.admin(path[len("/__admin/"):], q)
                else:
                    raise ApiError(404, "mg_service_not_implemented", "Service Not Implemented")
        except ApiError as e:
            self.send_json(e.status, {"error": {"code": e.code, "message": {"en": e.message}}})
        except Exception as e:  # a stand-in bug: answer, never hang the app
            sys.stderr.write("error on %s: %r\n" % (self.path, e))
            self.send_json(500, {"error": {"code": "mg_server_error", "message": {"en": "There was an unexpected server error."}}})

    # -- v2.3 API -----------------------------------------------------------------------------

    def api(self, route, q):
        handler = {
            "chain_features": self.chain_features, "chain_gyms": self.chain_gyms_call,
            "location/schedule": self.location_schedule, "home_screen": self.home_screen,
            "chain/announcements": self.announcements, "chain/home_screen_images": self.home_screen_images,
            "events/categories": self.event_categories, "gym/contacts": self.gym_contacts,
            "organization_gyms": self.organization_gyms, "events": self.events,
            "login": self.login, "reset": self.reset, "event": self.event_details,
            "booking": self.booking, "packages": self.packages, "waitlist": self.waitlist,
            "bookings": self.bookings, "member": self.member_profile, "add-barcode": self.barcode,
            "gym/pages/categories": self.news_categories, "pages_by_gym": self.news_pages,
            "gym/bookable_services": self.bookable_services, "referrals": self.referrals,
            "notifications": self.notifications,
            "purchase/account": self.purchase_account, "purchase/transaction": self.purchase_transaction,
            "purchase/locations": self.purchase_locations, "purchase/checkout": self.purchase_checkout,
        }.get(route)
        if handler is None:
            raise ApiError(404, "mg_service_not_implemented", "Service Not Implemented")
        handler(q)

    def result(self, obj, status=200):
        self.send_json(status, {"result": obj})

    def chain_features(self, q):
        chain = self.backend.chain_by_name(q.get("chain_name"))
        features = self.backend.chain_features_of(chain["chain_id"])
        org = next(o for o in self.backend.data["organizations"] if o["id"] == chain["organization_id"])
        features.update({"chain_name": chain["chain_name"], "chain_id": chain["chain_id"],
                         "organization": {"id": org["id"], "name": org["name"]}, "brand": chain.get("brand", {})})
        self.result({"chain_features": features})

    def gym_json(self, gym):
        chain = self.backend.chains[gym["chain_id"]]
        keys = ["result_id", "name", "short_name", "address", "city", "state", "zip", "email",
                "feedback_email_address", "trial_pass_email_address", "website_url", "facebook_url",
                "twitter_url", "instagram_url", "youtube_url", "hours", "terms_and_conditions", "custom_icon_url"]
        out = {k: gym[k] for k in keys if k in gym}
        out["latitude"], out["longitude"] = str(gym["latitude"]), str(gym["longitude"])
        out["chain"] = {"chain_id": chain["chain_id"], "chain_name": chain["chain_name"]}
        out["chain_id"] = chain["chain_id"]
        return out

    def search_gyms(self, gyms, text, lat, lon, unit="M", limit=None):
        # Whitespace, case and punctuation ignored ("peak fit" finds "Peak_Fitness_Tacoma").
        text = re.sub(r"[\W_]+", "", str(text or "")).lower()
        if text:
            gyms = [g for g in gyms if any(text in re.sub(r"[\W_]+", "", str(g.get(k, ""))).lower()
                                           for k in ("name", "short_name", "full_name", "city", "zip", "address"))]
        lat, lon = to_float(lat), to_float(lon)
        rows = []
        for g in gyms:
            row = self.gym_json(g)
            if lat is not None and lon is not None and not (lat == 0 and lon == 0):
                km = distance_km(lat, lon, g["latitude"], g["longitude"])
                row["distance"] = round(km / 1.609344 if unit.upper() != "K" else km, 2)
            rows.append(row)
        if rows and "distance" in rows[0]:
            rows.sort(key=lambda r: (r["distance"], r["name"].lower()))
        else:
            rows.sort(key=lambda r: r["name"].lower())
        return rows[:limit] if limit else rows

    def chain_gyms_call(self, q):
        chain = self.backend.chain_by_name(q.get("chain_name"))
        gyms = self.search_gyms(self.backend.chain_gyms(chain["chain_id"]), q.get("search"), q.get("lat"),
                                q.get("lon"), q.get("unit_of_measure") or "M")
        self.result({"gyms": gyms})

    def organization_gyms(self, q):
        b, name = self.backend, q.get("organization_name")
        org = next((o for o in b.data["organizations"] if norm(o["name"]) == norm(name)), None)
        if org is None:
            chain = b.chain_by_name(name, required=False)  # before chain features are known
            org = next((o for o in b.data["organizations"] if chain and o["id"] == chain["organization_id"]), None)
        if org is None:
            raise ApiError(404, "mg_not_found_chain", "Organization not found.")
        gyms = [g for g in b.data["gyms"] if g["chain_id"] in org["chain_ids"]]
        self.result({"gyms": self.search_gyms(gyms, q.get("search"), q.get("lat"), q.get("lon"), "M", b.search_limit)})

    def location_schedule(self, q):
        b, club = self.backend, q.get("club_id")
        if not present(club) or club.strip() == "0":
            chain = b.default_chain()  # no gym chosen yet: the app's chain defaults
            self.result(dict(chain.get("location_features_default", {})))
            return
        self.result(b.features_for(b.gym(club)))

    def home_screen(self, q):
        b = self.backend
        gym = b.gym(q.get("gym_id"))
        chain = b.chains[gym["chain_id"]]
        screen = gym.get("home_screen") or chain["home_screen"]
        tiles = []
        for i, t in enumerate(screen["tiles"]):
            tile = {"tile_type": t["tile_type"], "row_number": t["row_number"], "col_number": t["col_number"],
                    "tile_width": t.get("tile_width", 1), "tile_height": t.get("tile_height", 1),
                    "tile_order": i + 1, "background_color": t.get("background_color", "rgb(255, 255, 255)"),
                    "on_tap_url": t.get("on_tap_url", ""), "weblink_url": t.get("weblink_url", ""),
                    "background_image_url": t.get("background_image_url", ""), "show_in_menu": True,
                    "social_share_text": t.get("social_share_text", ""), "self_account_url": t.get("self_account_url", ""),
                    "border": {"enabled": True, "color": "rgb(220, 220, 220)", "width": 1, "radius": 4},
                    "tile_icon": {"use_default": True, "url": "{base}/static/tile-%s.png" % t["tile_type"],
                                  "width": 48, "height": 48, "height_in_tile": 40, "left": 0, "top": 0}}
            if t.get("title"):
                tile["captions"] = {"footer": {"enabled": True, "text": t["title"], "text_align": "center",
                                               "font_size": 14, "padding": 4, "margin": 0,
                                               "background_color": "rgb(0, 0, 0)", "font_family": "sans-serif",
                                               "font_weight": "bold", "font_color": "rgb(255, 255, 255)"}}
            if t.get("middle"):  # a caption the app fills with live text ({dynamic_text})
                tile.setdefault("captions", {})["middle"] = {"enabled": True, "text": t["middle"], "text_align": "center",
                                                             "font_size": 12, "padding": 2, "margin": 0,
                                                             "background_color": "", "font_family": "sans-serif",
                                                             "font_weight": "normal", "font_color": "rgb(0, 0, 0)"}
            tiles.append(tile)
        self.result({"id": int(gym["result_id"]), "chain_id": chain["chain_id"], "gym_id": gym["result_id"],
                     "type": "in_market", "tiles_margin": screen.get("tiles_margin", 4),
                     "background_color": screen.get("background_color", "rgb(255, 255, 255)"), "home_tiles": tiles})

    def announcements(self, q):
        b = self.backend
        chain = b.chain_by_id(q.get("chain_id"))
        now, out = b.now(), []
        for a in chain.get("announcements", []):
            start = b.day_at(a.get("start_days", 0))
            end = b.day_at(a["end_days"], "23:59") if "end_days" in a else None
            if end is not None and end < now:
                continue  # expired
            item = {"id": a["id"], "gym_id": a["gym_id"], "chain_id": chain["chain_id"], "text": a["text"],
                    "url": "{base}/static/" + a["image"], "target": a["target"],
                    "social_share_url": "{base}/static/share-" + a["image"],  # the image the app downloads to share
                    "start_date": b.iso(start), "position": a.get("position", 0)}
            if end is not None:
                item["end_date"] = b.iso(end)
            out.append(item)
        self.result({"announcements": out})

    def home_screen_images(self, q):
        b = self.backend
        chain = b.chain_by_id(q.get("chain_id"))
        now, out = b.now(), []
        for img in chain.get("home_screen_images", []):
            start, end = b.day_at(img["valid_from_days"]), b.day_at(img["valid_to_days"], "23:59")
            if start <= now <= end:
                out.append({"id": img["id"], "chain_id": chain["chain_id"], "gym_id": img.get("gym_id", ""),
                            "url": "{base}/static/" + img["image"], "caption": img.get("caption", ""),
                            "valid_from": b.iso(start), "valid_to": b.iso(end),
                            "width": img.get("width", 1080), "height": img.get("height", 600)})
        self.result({"home_screen_images": out})

    def event_categories(self, q):
        b = self.backend
        gym = b.gym(q.get("gym_id"))
        categories = {}
        for t in b.data["class_templates"]:
            if gym["result_id"] in t["gyms"]:
                subs = categories.setdefault(t["category"], [])
                if t.get("subcategory") and t["subcategory"] not in subs:
                    subs.append(t["subcategory"])
        self.result({"categories": [{"category": c, "subcategories": s} for c, s in sorted(categories.items())]})

    def gym_contacts(self, q):
        gym = self.backend.gym(q.get("gym_id"))
        keys = ["short_name", "full_name", "address", "city", "state", "zip", "country", "email", "website_url",
                "facebook_url", "twitter_url", "instagram_url", "youtube_url", "hours"]
        out = {k: gym.get(k, "") for k in keys}
        out["location_image_url"] = "{base}/static/" + gym["location_image"] if gym.get("location_image") else ""
        out["phones"] = gym.get("phones", [])
        self.result(out)

    def events(self, q):
        """Sessions of every gym named by gym_id or by a token (multi-valued), per-member status."""
        b = self.backend
        gym_ids, members = [], {}
        for token in [t for t in q.all("auth_token") if present(t)]:
            member, token_gym = b.member_for_token(token)
            if token_gym not in gym_ids:
                gym_ids.append(token_gym)
            members[b.gyms[token_gym]["chain_id"]] = member
        for gym_id in q.all("gym_id"):
            if present(gym_id) and b.gym(gym_id)["result_id"] not in gym_ids:
                gym_ids.append(gym_id.strip())
        if not gym_ids:
            raise ApiError(400, "mg_empty_gym_id", "The gym id is missing.")
        users, passwords = q.all("username"), q.all("password")
        for username, password in zip(users, passwords):
            if present(username) and present(password):
                for chain_id in {b.gyms[g]["chain_id"] for g in gym_ids}:
                    try:
                        members.setdefault(chain_id, b.check_credentials(username, password, chain_id))
                    except ApiError:
                        pass
        if users and not members:
            raise ApiError(401, "mg_invalid_login", "Invalid username or password.")
        user_id = q.get("user_id")
        if present(user_id) and members and all(m["id"] != user_id for m in members.values()):
            raise ApiError(403, "mg_forbidden_request", "The user does not match the session.")
        now, out = b.now(), []
        for gym_id in gym_ids:
            member = members.get(b.gyms[gym_id]["chain_id"])
            out += [b.session_json(s, member, now) for s in b.sessions_for_gym(gym_id)]
        out.sort(key=lambda x: x["start_date"])  # several gyms: one list in time order, as the app groups it by day
        self.result({"sessions": out})

    def login(self, q):
        member, token = self.backend.login(q.get("username"), q.get("password"), q.get("gym_id"))
        self.result({"status_code": "SUCCESS", "status_message": "", "auth_token": token,
                     "first_name": member["first_name"], "last_name": member["last_name"],
                     "favorite_result_id": member["home_gym"], "remote_user_id": member["id"], "user_id": member["id"]})

    def reset(self, q):
        b, gym_id = self.backend, q.get("gym_id")
        chain = b.chains[b.gyms[gym_id]["chain_id"]] if gym_id in b.gyms else b.default_chain()
        self.result({"forgot_password_url": chain.get("forgot_password_url", ""),
                     "recover_username_url": chain.get("recover_username_url", "")})

    def event_details(self, q):
        b = self.backend
        gym = b.gym(q.get("gym_id"))
        member = b.member(q, gym, required=False)
        s = b.find_session(q.get("event_id"), gym["result_id"])
        if s is None:
            self.result({"status_code": "NOT_FOUND", "status_message": "Event not Found"})
            return
        row = b.session_json(s, member, b.now())
        status = row["event_booking_status"]
        row.update({"class_name": s["template"]["title"], "gym_result_id": gym["result_id"],
                    "gym_name": gym.get("short_name") or gym["name"], "booking_status": status,
                    "isBooked": status == "BOOKED", "current_waitlist": len(b.state["waitlists"].get(s["event_id"], [])),
                    "client_id": member["client_id"] if member else ""})
        self.result(row)

    def booking(self, q):
        b = self.backend
        if self.command == "DELETE":
            return self.cancel(q)
        if self.command not in ("POST", "PUT"):
            raise ApiError(405, "mg_forbidden_request", "Use POST to book or DELETE to cancel.")
        with_item = "item_id" in dict(q.pairs)
        try:
            gym = b.gym(q.get("gym_id"))
            member = b.member(q, gym, required=True)
        except ApiError as e:
            if with_item:  # envelope S: the HTTP status is the answer
                return self.send_json(e.status, {"status_message": e.message, "error": {"code": e.code, "message": {"en": e.message}}})
            raise
        s = b.find_session(q.get("event_id"), gym["result_id"])
        code, message, items, status = self.try_book(s, member, q.get("item_id") if with_item else None)
        if with_item:
            if code == "SUCCESS":
                return self.send_json(201, {"status_message": message, "result": {"event_id": s["event_id"]}})
            return self.send_json(status, {"status_message": message, "result": {"status_code": code, "status_message": message}})
        self.result({"status_code": code, "status_message": message, "purchase_items": items}, status)

    def try_book(self, s, member, item_id):
        """(status_code, message, purchase_items, http status) of booking the session."""
        b = self.backend
        if s is None:
            return "NOT_FOUND", "Event not Found", [], 200
        t, now, w = s["template"], b.now(), b.windows(s)
        booked = b.bookers(s["event_id"], t)
        if member["id"] in booked:
            return "ALREADY_BOOKED", "You are already booked into this class.", [], 409
        if not t.get("bookable", True) or not b.features_for(b.gyms[s["gym_id"]]).get("booking_enabled", True):
            return "SERVER_ERROR", "This class cannot be booked in the app.", [], 403
        if not (w["bookable_start"] <= now <= w["bookable_end"]):
            return "OUTSIDE_SCHEDULE_WINDOW", "Booking for this class is not open.", [], 422
        if len(booked) >= t["capacity"]:
            return "CLASS_FULL", "This class is full.", [], 409
        used = None
        if b.paid(t):
            packages = b.usable_packages(member)
            if item_id is not None:
                if not any(p["item_id"] == item_id for p in packages):
                    return "PACKAGE_NOT_USABLE", "That package cannot be used for this class.", [], 422
                used = item_id
            elif not packages:
                return "PAYMENT_REQUIRED", "This class needs a package or a payment.", [], 402
            elif b.chain_features_of(member["chain_id"]).get("booking_type") == "Mindbody":
                used = packages[0]["item_id"]  # Mindbody books straight from the first usable pass
            else:
                return "PACKAGE_REQUIRED", "Choose the package to book with.", packages, 200
            b.take_credit(member, used)
        if s["event_id"] in b.state["waitlists"]:
            b.state["waitlists"][s["event_id"]] = [e for e in b.state["waitlists"][s["event_id"]] if e["member"] != member["id"]]
        b.state["bookings"].append({"member": member["id"], "event_id": s["event_id"], "gym": s["gym_id"],
                                    "item_id": used, "created": time.time()})
        b.save()
        return "SUCCESS", "Booked", [], 201

    def cancel(self, q):
        b = self.backend
        gym = b.gym(q.get("gym_id"))
        member = b.member(q, gym, required=True)
        s = b.find_session(q.get("event_id"), gym["result_id"])
        if s is None:
            raise ApiError(422, "mg_not_found_event", "Event not found.")
        t = s["template"]
        if member["id"] not in b.bookers(s["event_id"], t):
            raise ApiError(409, "mg_not_booked", "You have no booking for this class.")
        if not t.get("cancellable", True) or not b.features_for(gym).get("cancellation_enabled", True):
            raise ApiError(403, "mg_not_cancellable", "This booking cannot be cancelled in the app.")
        if b.now() > b.windows(s)["cancellable_end"]:
            raise ApiError(403, "mg_cancellation_window_closed", "It is too late to cancel this class.")
        b.remove_booking(s["event_id"], member["id"], t)
        b.promote_waitlist(s)
        b.save()
        self.result({"status_code": "SUCCESS", "status_message": "Booking cancelled"})

    def packages(self, q):
        b = self.backend
        gym = b.gym(q.get("gym_id"))
        member = b.member(q, gym, required=True)
        s = b.find_session(q.get("event_id"), gym["result_id"])
        if s is None:
            self.result({"status_code": "NOT_FOUND", "status_message": "Event not Found"})
            return
        t = s["template"]
        if len(b.bookers(s["event_id"], t)) < t["capacity"]:
            self.result({"status_code": "CLASS_NOT_FULL", "status_message": "This class still has places; book it instead."})
            return
        if not t.get("waitlist_enabled", False):
            self.result({"status_code": "WAITLIST_UNAVAILABLE", "status_message": "This class has no waitlist."})
            return
        if b.paid(t):
            packages = b.usable_packages(member)
            if not packages:
                self.result({"status_code": "PAYMENT_REQUIRED", "status_message": "This class needs a package or a payment."})
                return
            self.result({"status_code": "SUCCESS", "status_message": "", "packages": packages})
            return
        if b.chain_features_of(gym["chain_id"]).get("booking_type") == "Mindbody":
            self.result({"status_code": "SUCCESS", "status_message": "", "packages": []})
        else:
            self.result({"status_code": "SUCCESS", "status_message": "", "packages": [
                {"item_id": "FREE", "item_name": "Free waitlist", "item_count": "0", "price": "0", "unlimited": True}]})

    def waitlist(self, q):
        """Envelope S: join answers 201, leave 200; failures a 4xx with a top-level status_message."""
        b = self.backend

        def fail(status, message):
            self.send_json(status, {"status_message": message})

        try:
            gym = b.gym(q.get("gym_id"))
            member = b.member(q, gym, required=True)
        except ApiError as e:
            return self.send_json(e.status, {"status_message": e.message, "error": {"code": e.code, "message": {"en": e.message}}})
        s = b.find_session(q.get("event_id"), gym["result_id"])
        if s is None:
            return fail(422, "Event not Found")
        t, queue = s["template"], b.state["waitlists"].get(s["event_id"], [])
        on_list = any(e["member"] == member["id"] for e in queue)
        if self.command == "DELETE":
            if not on_list:
                return fail(409, "You are not on the waitlist.")
            b.state["waitlists"][s["event_id"]] = [e for e in queue if e["member"] != member["id"]]
            b.save()
            return self.send_json(200, {"status_message": "Removed from waitlist"})
        if self.command != "POST":
            return fail(405, "Use POST to join or DELETE to leave.")
        if not t.get("waitlist_enabled", False) or not b.features_for(gym).get("waitlist_enabled", True):
            return fail(403, "This class has no waitlist.")
        if member["id"] in b.bookers(s["event_id"], t):
            return fail(409, "You are already booked into this class.")
        if on_list:
            return fail(409, "Already on waitlist")
        if len(b.bookers(s["event_id"], t)) < t["capacity"]:
            return fail(409, "This class still has places; book it instead.")
        if b.now() > s["start"]:
            return fail(422, "This class has started.")
        if len(queue) >= t.get("waitlist_capacity", 0):
            return fail(409, "The waitlist is full.")
        item_id = q.get("item_id") if present(q.get("item_id")) and q.get("item_id") != "FREE" else None
        if b.paid(t):
            usable = [p["item_id"] for p in b.usable_packages(member)]
            if not usable:
                return fail(402, "This class needs a package or a payment.")
            if item_id is not None and item_id not in usable:
                return fail(422, "That package cannot be used for this class.")
        b.state["waitlists"][s["event_id"]] = queue + [{"member": member["id"], "item_id": item_id}]
        b.save()
        self.send_json(201, {"status_message": "Added to waitlist", "result": {"position": len(queue) + 1}})

    def bookings(self, q):
        b = self.backend
        chain = b.chain_by_name(q.get("chain_name"))
        gym = b.gym(q.get("gym_id")) if present(q.get("gym_id")) else b.chain_gyms(chain["chain_id"])[0]
        if gym["chain_id"] != chain["chain_id"]:
            raise ApiError(403, "mg_forbidden_request", "The gym is not in this chain.")
        member = b.member(q, gym, required=True)
        now, rows = b.now(), []
        for g in b.chain_gyms(chain["chain_id"]):
            for s in b.sessions_for_gym(g["result_id"]):
                if s["end"] < now:
                    continue
                status = b.status_for(s, member)
                if status in ("BOOKED", "WAITLISTED"):
                    row = b.session_json(s, member, now)
                    row["gym_result_id"] = g["result_id"]
                    rows.append(row)
        rows.sort(key=lambda r: r["start_date"])
        self.result({"sessions": rows})

    def member_profile(self, q):
        b = self.backend
        token = q.get("auth_token")
        if not present(token):
            raise ApiError(401, "mg_empty_auth_token", "Please log in first.")
        member, _ = b.member_for_token(token)
        self.result({"client_id": member["client_id"], "first_name": member["first_name"],
                     "last_name": member["last_name"],
                     "photo": {"photo_url": "{base}/static/" + member["photo"] if member.get("photo") else ""}})

    def barcode(self, q):
        b = self.backend
        chain = b.chain_by_name(q.get("chain_name"))
        code, device = q.get("barcode").strip(), q.get("device")
        if not present(code):
            raise ApiError(400, "mg_empty_barcode", "The barcode is missing.")
        existing = [x for x in b.state["barcodes"] if x["chain_id"] == chain["chain_id"] and x["barcode"] == code]
        if self.command == "DELETE":
            mine = [x for x in existing if x["device"] == device]
            if not mine:
                raise ApiError(404, "mg_not_found_barcode", "Barcode not registered on this device.")
            b.state["barcodes"].remove(mine[0])
            b.save()
            return self.result({"status_code": "SUCCESS", "barcode": code})
        if self.command not in ("PUT", "POST"):
            raise ApiError(405, "mg_forbidden_request", "Use PUT to register a barcode.")
        if existing:
            raise ApiError(409, "mg_barcode_exists", "This barcode is already registered.")
        b.state["barcodes"].append({"chain_id": chain["chain_id"], "barcode": code, "device": device})
        b.save()
        self.result({"status_code": "SUCCESS", "barcode": code, "chain_name": chain["chain_name"]})

    def news_categories(self, q):
        b = self.backend
        gym = b.gym(q.get("gym_id"))
        cats = [{"id": c["id"], "name": c["name"], "parent_id": c["parent_id"]}
                for c in b.data["news"]["categories"] if gym["result_id"] in c["gyms"]]
        self.result({"categories": cats})

    def news_pages(self, q):
        b = self.backend
        gym = b.gym(q.get("gym_id"))
        now, out = b.now(), []
        category, lower, upper = q.get("category_id"), q.get("lower_start_date"), q.get("upper_end_date")
        for p in b.data["news"]["pages"]:
            start, end = b.day_at(p["start_days"]), b.day_at(p["end_days"], "23:59")
            if gym["result_id"] not in p["gyms"] or not (start <= now <= end):
                continue
            if present(category) and p["category_id"] != category.strip():
                continue
            if present(lower) and b.iso(start)[:len(lower)] < lower:
                continue
            if present(upper) and b.iso(end)[:len(upper)] > upper:
                continue
            out.append({"id": p["id"], "title": p["title"], "category_id": p["category_id"], "content": p["content"],
                        "start_date": b.iso(start), "end_date": b.iso(end)})
        self.result({"pages": out})

    def bookable_services(self, q):
        gym = self.backend.gym(q.get("gym_id"))
        self.result({"bookable_services": gym.get("bookable_services", [])})

    def referrals(self, q):
        chain = self.backend.chain_by_id(q.get("chain_id"))
        rows = [{"chain_id": chain["chain_id"], "description": chain["referral"]}] if chain.get("referral") else []
        self.result({"referrals": rows})

    def notifications(self, q):
        b = self.backend
        chain = b.chain_by_name(q.get("chain_name"))
        gym_id = q.get("gym_id")
        if present(gym_id) and b.gym(gym_id)["chain_id"] != chain["chain_id"]:
            raise ApiError(403, "mg_forbidden_request", "The gym is not in this chain.")
        start, end = q.get("start_date").strip()[:10], q.get("end_date").strip()[:10]
        out = []
        for n in chain.get("notifications", []):
            sent = b.day_at(-n.get("days_ago", 0), n.get("time", "09:00"))
            day = sent.strftime("%Y-%m-%d")
            if sent > b.now() or (present(start) and day < start) or (present(end) and day > end):
                continue
            if n.get("gym_id") and present(gym_id) and n["gym_id"] != gym_id.strip():
                continue
            out.append({"notification_id": n["notification_id"], "chain_id": chain["chain_id"],
                        "gym_id": n.get("gym_id", ""), "message": n["message"], "send_date": b.iso(sent)})
        out.sort(key=lambda n: n["send_date"], reverse=True)
        self.result({"notifications": out})

    # -- purchases (billing answers unpaid unless a test's admin call approves) -----------------

    def purchase_account(self, q):
        b = self.backend
        chain = b.chain_by_name(q.get("chain_name"))
        email, password = q.get("email").strip().lower(), q.get("password")
        if not present(email) or not present(password):
            raise ApiError(400, "mg_empty_credentials", "Email and password are required.")
        account = next((a for a in b.state["accounts"] if a["chain_id"] == chain["chain_id"] and a["email"].lower() == email), None)
        if self.command == "POST":
            if account is not None:
                raise ApiError(409, "mg_account_exists", "An account with this email already exists.")
            # the card of the email's latest paid purchase becomes the account's card
            paid = [t for t in b.state["transactions"].values() if t["chain_id"] == chain["chain_id"] and t.get("email") == email
                    and t["transaction_state"] == "SUCCESS"]
            card = paid[-1].get("new_card", {}) if paid else {}
            account = {"chain_id": chain["chain_id"], "email": email, "password": password, "name": "",
                       "redacted_cc_num": card.get("last4", ""), "card_token": "card_" + secrets.token_hex(8), "billing_zip": "",
                       "expiration_month": card.get("exp_month", 0), "expiration_year": card.get("exp_year", 0)}
            b.state["accounts"].append(account)
            b.save()
            return self.result({"card_token": account["card_token"], "email": email}, 201)
        if account is None or not hmac.compare_digest(account["password"], password):
            raise ApiError(401, "mg_invalid_login", "Invalid email or password.")
        self.result({k: account[k] for k in ("email", "name", "redacted_cc_num", "card_token", "billing_zip",
                                             "expiration_month", "expiration_year")})

    def purchase_checkout(self, q):
        """POST purchase/checkout?chain_name&purchase_type&gym_id&item_id&(card_token|card_number&exp_month&exp_year&cvc): a new
        transaction. Declined unless a test approved payments through the admin hook."""
        b = self.backend
        if self.command != "POST":
            raise ApiError(405, "mg_forbidden_request", "Use POST to check out.")
        chain = b.chain_by_name(q.get("chain_name"))
        gym = b.gym(q.get("gym_id"))
        ptype = q.get("purchase_type")
        item = next((i for i in b.data.get("purchase_items", []) if i["chain_id"] == chain["chain_id"]
                     and i["purchase_type"] == ptype and (not present(q.get("item_id")) or i["item_id"] == q.get("item_id"))), None)
        if item is None:
            raise ApiError(422, "mg_not_found_item", "Nothing to buy for this request.")
        card = q.get("card_token")
        if not present(card) and present(q.get("card_number")):
            card = "card-" + q.get("card_number")[-4:]  # a new card: its details, no stored token
        if not present(card):
            raise ApiError(400, "mg_empty_card", "A card is required.")
        tid = "T%d" % b.state["next_transaction"]
        b.state["next_transaction"] += 1
        tx = {"transaction_id": tid, "chain_id": chain["chain_id"], "purchase_type": ptype, "gym_id": gym["result_id"],
              "item_id": item["item_id"], "valid_days": item["valid_days"],
              # a travel pass costs its club's rate times the part of it that is paid, as the app shows it
              "price": round(gym["pass"]["standardGymPassRate"] * gym["pass"]["migymDiscount"], 2) if ptype == "TravelPass" else item["price"],
              "text": item["text"], "card_token": card, "email": (q.get("email") or "").strip().lower()}
        if not present(q.get("card_token")) and present(q.get("card_number")):
            tx["new_card"] = {"last4": q.get("card_number")[-4:], "exp_month": int(q.get("exp_month") or 0),
                              "exp_year": int(q.get("exp_year") or 0)}
        if b.state["approve_payments"] > 0:
            b.state["approve_payments"] -= 1
            self.settle(tx, "SUCCESS")
        else:
            self.settle(tx, "FAILURE")
        b.state["transactions"][tid] = tx
        b.save()
        self.result(self.receipt(tx), 201 if tx["transaction_state"] == "SUCCESS" else 402)

    def settle(self, tx, state):
        tx["transaction_state"] = state
        if state == "SUCCESS":
            tx["valid_until"] = int((time.time() + tx["valid_days"] * 86400) * 1000)
            tx["redemption_code"] = hashlib.sha1(tx["transaction_id"].encode()).hexdigest()[:8].upper()
            tx["message"] = "Payment accepted"
        elif state == "FAILURE":
            tx["valid_until"] = int(time.time() * 1000)
            tx["redemption_code"] = ""
            tx["message"] = "Payment declined"
        elif state == "EXPIRED":
            tx["valid_until"] = int((time.time() - 60) * 1000)
            tx["message"] = "Pass expired"
        else:
            tx.setdefault("valid_until", int(time.time() * 1000))
            tx.setdefault("redemption_code", "")
            tx["message"] = state.capitalize()

    def receipt(self, tx):
        return {"transaction_id": tx["transaction_id"], "transaction_state": tx["transaction_state"],
                "valid_until": tx["valid_until"], "redemption_code": tx.get("redemption_code", ""),
                "message": tx.get("message", ""), "card_token": tx["card_token"], "promotion_text": tx["text"]}

    def purchase_transaction(self, q):
        b = self.backend
        chain = b.chain_by_name(q.get("chain_name"))
        tx = b.state["transactions"].get(q.get("transaction_id"))
        if tx is None or tx["chain_id"] != chain["chain_id"] or tx["purchase_type"] != q.get("purchase_type"):
            raise ApiError(404, "mg_not_found_transaction", "Purchase not found.")
        if tx["transaction_state"] == "SUCCESS" and tx["valid_until"] < time.time() * 1000:
            self.settle(tx, "EXPIRED")
            b.save()
        self.result(self.receipt(tx))

    def purchase_locations(self, q):
        b = self.backend
        chain = b.chain_by_name(q.get("chain_name"))
        org = next(o for o in b.data["organizations"] if o["id"] == chain["organization_id"])
        gyms = [g for g in b.data["gyms"] if g["chain_id"] in org["chain_ids"] and g.get("pass")]
        rows = self.search_gyms(gyms, q.get("search"), q.get("lat"), q.get("lon"), "M", b.search_limit)
        if rows and "distance" not in rows[0] and q.get("search"):
            # a search by text: distances from the place that it names, else from the first club found
            place = self.place_of(q.get("search")) or (None, rows[0]["latitude"], rows[0]["longitude"])
            rows = self.search_gyms(gyms, q.get("search"), place[1], place[2], "M", b.search_limit)
        out = []
        for row in rows:
            g = b.gyms[row["result_id"]]
            loc = {"resultId": g["result_id"], "name": g["name"], "address": g["address"], "city": g["city"],
                   "state": g["state"], "zip": g["zip"], "email": g.get("email", ""), "latitude": str(g["latitude"]),
                   "longitude": str(g["longitude"]), "unitOfMeasure": "M"}
            if "distance" in row:
                loc["distance"] = row["distance"]
            loc.update(g["pass"])
            out.append(loc)
        self.result({"gyms": out})

    # -- TRP membership sign-in ---------------------------------------------------------------

    def trp_login(self, chain_name, q):
        b = self.backend
        chain = b.chain_by_name(chain_name)
        try:
            info = json.loads(q.get("loginInfo") or "{}")
        except ValueError:
            raise ApiError(400, "mg_empty_credentials", "loginInfo is not JSON.")
        members = [m for m in b.data["members"] if m["chain_id"] == chain["chain_id"]]
        fields = {"email": "email", "first_name": "first_name", "last_name": "last_name", "zip": "zip"}
        if present(str(info.get("membership_id") or "")):
            found = [m for m in members if m["membership_id"].lower() == str(info["membership_id"]).strip().lower()]
            if found and present(str(info.get("last_name") or "")) and norm(found[0]["last_name"]) != norm(info["last_name"]):
                self.result({"status_code": "INVALID_LOGIN", "status_message": "The details do not match this membership."}, 401)
                return
        else:
            given = {k: norm(info.get(k)) for k in fields if present(str(info.get(k) or ""))}
            found = [m for m in members if given and all(norm(m[fields[k]]) == v for k, v in given.items())]
        if not found:
            self.result({"status_code": "USER_NOT_FOUND", "status_message": "No member matches these details."}, 422)
        elif len(found) > 1:
            self.result({"status_code": "MULTIPLE_USERS_FOUND", "status_message": "Several members match; add your membership number."}, 409)
        else:
            m = found[0]
            self.result({"status_code": "SUCCESS", "status_message": "", "barcode": m["membership_id"],
                         "first_name": m["first_name"], "last_name": m["last_name"], "email": m["email"],
                         "mobile_phone": m["mobile_phone"], "zip": m["zip"], "address": m["address"],
                         "favorite_result_id": m["home_gym"], "remote_user_id": m["id"]})

    # -- Google geocoding ---------------------------------------------------------------------

    def geocode(self, q):
        if not re.sub(r"[^a-z0-9]", "", norm(q.get("address"))):
            return self.send_json(200, {"status": "INVALID_REQUEST", "results": []})
        best = self.place_of(q.get("address"))
        if best is None:
            return self.send_json(200, {"status": "ZERO_RESULTS", "results": []})
        self.send_json(200, {"status": "OK", "results": [{"formatted_address": best[0],
                                                          "geometry": {"location": {"lat": best[1], "lng": best[2]}}}]})

    def place_of(self, address):
        """The geocoder's best match for the text (data.json "places", then the clubs): (name, lat, lng), or None."""
        b, key = self.backend, re.sub(r"[^a-z0-9]", "", norm(address))
        entries = [(p["name"], [p["name"]] + p.get("keys", []), p["lat"], p["lng"]) for p in b.data.get("places", [])]
        for g in b.data["gyms"]:
            entries.append(("%s, %s, %s %s" % (g["address"], g["city"], g["state"], g["zip"]),
                            [g["zip"], g["address"], g["name"], g["address"] + g["city"]], g["latitude"], g["longitude"]))
        best = None
        for name, keys, lat, lng in entries:
            for k in keys:
                k = re.sub(r"[^a-z0-9]", "", norm(k))
                if not k:
                    continue
                score = 3 if k == key else 2 if key.startswith(k) or k.startswith(key) and len(key) >= 3 else \
                    1 if len(k) >= 4 and k in key else 0
                if score and (best is None or score > best[0]):
                    best = (score, name, lat, lng)
        return best and best[1:]

    # -- Foursquare ---------------------------------------------------------------------------

    def foursquare(self, path, q):
        b, fsq = self.backend, self.backend.data.get("foursquare", {})

        def meta(status, error_type, detail):
            self.send_json(status, {"meta": {"code": status, "errorType": error_type, "errorDetail": detail}, "response": {}})

        clients = {c["client_id"]: c["client_secret"] for c in fsq.get("clients", [])}
        if path == "/oauth2/authenticate":
            if q.get("client_id") not in clients:
                return self.send_body(400, "<html><body>Unknown client</body></html>", "text/html; charset=utf-8")
            code = secrets.token_hex(8)
            b.state["fsq_codes"][code] = q.get("client_id")
            b.save()
            target = q.get("redirect_uri") + ("&" if "?" in q.get("redirect_uri") else "?") + "code=" + code
            return self.send_body(302, "", "text/plain", {"Location": target})
        if path == "/oauth2/access_token":
            client = q.get("client_id")
            if clients.get(client) != q.get("client_secret") or b.state["fsq_codes"].pop(q.get("code"), None) != client:
                return self.send_json(400, {"error": "invalid_grant"})
            token = secrets.token_hex(16)
            b.state["fsq_tokens"][token] = client
            b.save()
            return self.send_json(200, {"access_token": token})
        token = q.get("oauth_token")
        if token not in b.state["fsq_tokens"]:
            return meta(401, "invalid_auth", "OAuth token invalid or revoked.")
        venues = fsq.get("venues", [])
        if path == "/v2/venues/search":
            try:
                lat, lon = (float(x) for x in q.get("ll").split(","))
            except ValueError:
                return meta(400, "param_error", "Must provide parameter ll")
            rows = []
            for v in venues:
                metres = int(distance_km(lat, lon, v["lat"], v["lng"]) * 1000)
                if metres <= fsq.get("search_radius_m", 50000):
                    rows.append({"id": v["id"], "name": v["name"], "location": {
                        "address": v.get("address", ""), "lat": v["lat"], "lng": v["lng"], "distance": metres}})
            rows.sort(key=lambda r: r["location"]["distance"])
            return self.send_json(200, {"meta": {"code": 200}, "response": {"venues": rows[:30]}})
        if path == "/v2/checkins/add" and self.command == "POST":
            venue = next((v for v in venues if v["id"] == q.get("venueId")), None)
            if venue is None:
                return meta(400, "param_error", "Value is invalid for venue id")
            checkin = {"id": secrets.token_hex(12), "createdAt": int(time.time()), "shout": q.get("shout"),
                       "venue": {"id": venue["id"], "name": venue["name"]}}
            b.state["checkins"].append(checkin)
            b.save()
            return self.send_json(200, {"meta": {"code": 200}, "response": {"checkin": checkin}})
        return meta(404, "endpoint_error", "Endpoint not found")

    # -- HTML pages ---------------------------------------------------------------------------

    def page(self, name, q):
        titles = self.backend.data["pages"]
        if name not in titles:
            raise ApiError(404, "mg_service_not_implemented", "Page not found")
        params = "".join("<li>%s: %s</li>" % (k, v.replace("<", "&lt;")) for k, v in q.pairs)
        html = "<html><head><title>%s</title></head><body><h1>%s</h1><ul>%s</ul></body></html>" % (
            titles[name], titles[name], params)
        self.send_body(200, html, "text/html; charset=utf-8")

    # -- admin hooks (tests only: header X-Stub-Admin with the secret in DIR/admin.secret) -----

    def admin(self, name, q):
        if not hmac.compare_digest(self.headers.get(ADMIN_HEADER) or "", self.admin_secret):
            raise ApiError(403, "mg_forbidden_request", "Admin secret required.")
        b = self.backend
        if name == "state":
            return self.send_json(200, {"state": b.state})
        if self.command != "POST":
            raise ApiError(405, "mg_forbidden_request", "Use POST.")
        if name == "reset":
            b.reset_state()
        elif name == "approve_payments":
            b.state["approve_payments"] = int(q.get("count") or 1)
        elif name == "transaction":
            tx = b.state["transactions"].get(q.get("transaction_id"))
            state = q.get("state").upper()
            if tx is None or state not in ("SUCCESS", "FAILURE", "PROCESSING", "REDEEMED", "EXPIRED"):
                raise ApiError(422, "mg_not_found_transaction", "Unknown transaction or state.")
            self.settle(tx, state)
        elif name == "expire_tokens":
            for token, entry in b.state["tokens"].items():
                if not present(q.get("token")) or token == q.get("token"):
                    entry["issued"] = 0
        elif name == "set_password":
            # The member changes the password elsewhere (the club's website): stored logins fail.
            member = next((m for m in b.data["members"] if m["username"].lower() == q.get("username").lower()), None)
            if member is None or not present(q.get("password")):
                raise ApiError(422, "mg_not_found_user", "Unknown member or empty password.")
            b.state.setdefault("passwords", {})[member["id"]] = q.get("password")
        elif name == "close_gym":
            # The club is taken off the backend: every call naming it gets 404 mg_not_found_gym.
            b.gym(q.get("gym_id"))
            b.state.setdefault("closed_gyms", []).append(q.get("gym_id").strip())
        elif name == "chain_feature":  # ?chain_id=1&name=login_type&value=... (JSON values: true, false, numbers)
            try:
                value = json.loads(q.get("value"))
            except (TypeError, ValueError):
                value = q.get("value")
            b.state.setdefault("feature_overrides", {}).setdefault(q.get("chain_id"), {})[q.get("name")] = value
        elif name == "session_field":  # ?event_id=...&name=slots_available&value=abc: that session carries the text as is
            b.state.setdefault("session_fields", {}).setdefault(q.get("event_id"), {})[q.get("name")] = q.get("value")
        else:
            raise ApiError(404, "mg_service_not_implemented", "Unknown admin call.")
        b.save()
        self.send_json(200, {"ok": True, "approve_payments": b.state["approve_payments"]})


# ---------------------------------------------------------------------------------------------

def main():
    parser = argparse.ArgumentParser(description="Stand-in MiGym backend (HTTPS on 127.0.0.1).")
    parser.add_argument("--port", type=int, default=8443)
    parser.add_argument("--state-dir", default=os.path.join("target", "stub-backend"))
    parser.add_argument("--data", default=os.path.join(HERE, "data.json"))
    args = parser.parse_args()

    state_dir = os.path.abspath(args.state_dir)
    os.makedirs(state_dir, exist_ok=True)
    key, crt = ensure_certificate(state_dir)
    secret = secrets.token_hex(16)
    secret_path = os.path.join(state_dir, "admin.secret")
    with open(secret_path, "w") as f:
        f.write(secret)
    os.chmod(secret_path, 0o600)

    Handler.backend = Backend(args.data, state_dir)
    Handler.admin_secret = secret
    httpd = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    httpd.daemon_threads = True
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(crt, key)
    httpd.socket = context.wrap_socket(httpd.socket, server_side=True, do_handshake_on_connect=False)

    pid_path = os.path.join(state_dir, "server.pid")
    with open(pid_path, "w") as f:
        f.write(str(os.getpid()))

    def stop(signum, frame):
        threading.Thread(target=httpd.shutdown, daemon=True).start()

    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    print("READY https://127.0.0.1:%d/v2.3/" % args.port, flush=True)
    try:
        httpd.serve_forever()
    finally:
        httpd.server_close()
        try:
            if open(pid_path).read().strip() == str(os.getpid()):
                os.remove(pid_path)
        except OSError:
            pass


if __name__ == "__main__":
    main()
