#!/usr/bin/env python3
"""Stand-in server for every remote service the church app calls: the church site (Joomla K2 articles,
SermonSpeaker sermons, placeholder images, audio and PDFs) and its Zefania Bible API (books, chapters,
verse of the day, reading plans), Google Calendar, YouTube Data and Google Directions, the radio
station's recent-songs feed and ICY stream, the songs JSON Feed, and the live HLS stream and chat page.
It dispatches on the Host header and path and computes every answer from the request's parameters and
the small files of its data folder. HTTPS on 127.0.0.1 with tls/cert.pem and tls/key.pem (serve.sh makes
them). Environment: STUB_PORT (443), STUB_DATA_DIR (data/ beside this file), STUB_TODAY (YYYY-MM-DD taken
as today for the verse of the day and reading plans), STUB_TLS_DIR (tls/ beside this file).
"""
import base64
import datetime as dt
import hashlib
import json
import math
import os
import re
import ssl
import struct
import sys
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.environ.get("STUB_DATA_DIR") or os.path.join(HERE, "data")
TLS = os.environ.get("STUB_TLS_DIR") or os.path.join(HERE, "tls")
PORT = int(os.environ.get("STUB_PORT") or 443)
UTC = dt.timezone.utc
WEEKDAYS = ["Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"]
TZ_NAME = os.environ.get("TZ") or os.path.realpath("/etc/localtime").split("zoneinfo/")[-1] or "UTC"
JPEG = base64.b64decode(  # a 1x1 grey baseline JPEG
    "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5"
    "PTgyPC4zNDL/wAALCAABAAEBAREA/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQR"
    "BRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4"
    "eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/9oACAEB"
    "AAA/APLq/9k=")
# A silent MPEG-1 Layer III frame: 128 kbit/s, 44.1 kHz, mono, 417 bytes (about 26 ms).
MP3_FRAME = b"\xff\xfb\x90\xc4" + bytes(413)
MP3 = MP3_FRAME * 190  # about five seconds


def today():
    s = os.environ.get("STUB_TODAY")
    return dt.date.fromisoformat(s) if s else dt.date.today()


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        if name.endswith(".json"):
            return json.load(f)
        return [line.rstrip("\n") for line in f if line.strip() and not line.startswith("#")]


def num(q, key, default):
    try:
        return int(q[key])
    except (KeyError, ValueError):
        return default


def slug(text):
    return re.sub(r"[^a-z0-9]+", "-", text.lower()).strip("-")


def etag(*parts):
    return '"%s"' % hashlib.md5("|".join(map(str, parts)).encode()).hexdigest()[:16]


def png():
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 1, 1, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"\x00\x77\x77\x77")) + chunk(b"IEND", b""))


def pdf(title):
    text = "BT /F1 14 Tf 20 50 Td (%s) Tj ET" % re.sub(r"[^A-Za-z0-9 .-]", "", title)
    objs = ["<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
            "<</Length %d>>stream\n%s\nendstream" % (len(text), text), "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"]
    out, offsets = "%PDF-1.4\n", []
    for i, obj in enumerate(objs, 1):
        offsets.append(len(out))
        out += "%d 0 obj\n%s\nendobj\n" % (i, obj)
    xref = len(out)
    out += "xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1) + "".join("%010d 00000 n \n" % o for o in offsets)
    return (out + "trailer\n<</Size %d/Root 1 0 R>>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)).encode()


# ---------------------------------------------------------------- Bible API (Zefania)

def books():
    return [(int(n), en, ru, int(ch)) for n, en, ru, ch in (line.split("\t") for line in load("books.tsv"))]


def bible(alias, lang):
    found = {}
    for name in sorted(os.listdir(DATA)):
        if name.startswith("bible-") and name.endswith(".txt"):
            b = found[name[6:-4]] = {"alias": name[6:-4], "name": name[6:-4], "lang": "en", "text": {}}
            with open(os.path.join(DATA, name), encoding="utf-8") as f:
                for line in f:
                    if line.startswith("#"):
                        key, _, value = line[1:].strip().partition(" ")
                        b[key] = value
                    elif line.strip():
                        bk, ch, v, text = line.rstrip("\n").split(" ", 3)
                        b["text"].setdefault((int(bk), int(ch)), []).append((int(v), text))
    # An alias without stored text falls back to the language's Bible, as the site's default does.
    return found.get(alias) or next((b for b in found.values() if b["lang"] == lang), next(iter(found.values())))


def passage(ref):
    """'43 3 1-17' -> (43, 3, 1, 17); '19 23' -> (19, 23, 0, 0), a whole chapter."""
    p = ref.split()
    verses = p[2].split("-") if len(p) > 2 else ["0"]
    return int(p[0]), int(p[1]), int(verses[0]), int(verses[-1])


def verses(b, book, chapter, first=0, last=0):
    return [(v, t) for v, t in b["text"].get((book, chapter), []) if not first or first <= v <= last]


def book_names(book, lang):
    for n, en, ru, ch in books():
        if n == book:
            return en, (ru if lang == "ru" else en), ch
    return "", "", 0


def bible_books(q):
    lang = q.get("lang", "en")
    b = bible(q.get("bible"), lang)
    return {"type": "books", "biblename": b["name"], "alias": b["alias"], "maxbooks": len(books()),
            "book": [{"booknameenglish": en, "book_name": ru if lang == "ru" else en, "book_nr": str(n), "maxchapter": ch}
                     for n, en, ru, ch in books()]}


def bible_chapter(q):
    b = bible(q.get("bible"), q.get("lang"))
    book = num(q, "book", 1)
    en, name, maxchapter = book_names(book, b["lang"])
    chapter = min(max(num(q, "chapter", 1), 1), maxchapter)
    rows = verses(b, book, chapter)
    return [{"alias": b["alias"], "biblename": b["name"], "maxchapter": maxchapter, "maxverse": rows[-1][0],
             "booknameenglish": en, "bookname": name, "chapter": chapter, "verse": v, "text": t} for v, t in rows]


def verse_of_day(q):
    b = bible(q.get("bible"), q.get("lang"))
    refs = load("plans.json")["verse_of_day"]
    day = num(q, "day", today().timetuple().tm_yday)
    book, chapter, first, last = passage(refs[(day - 1) % len(refs)])
    en, name, _ = book_names(book, b["lang"])
    return {"type": "verse", "day": day, "biblename": b["name"], "alias": b["alias"], "maxdays": 366,
            "booknameenglish": en, "book_name": name, "book_nr": book, "chapter_nr": chapter,
            "chapter": [{"verse_nr": v, "verse": t} for v, t in verses(b, book, chapter, first, last)]}


def reading_plan(q):
    lang = q.get("lang") or "en"
    b = bible(q.get("bible"), lang)
    data = load("plans.json")
    alias = (q.get("plan") or "").lower()
    if alias not in data["plans"]:
        alias = data["default_plan"]
    plan = data["plans"][alias]
    days = plan["days"]
    day = min(max(num(q, "day", (today().timetuple().tm_yday - 1) % days + 1), 1), days)
    details, reading = [], []
    for ref in plan["cycle"][(day - 1) % len(plan["cycle"])].split(";"):
        book, chapter, first, last = passage(ref)
        en, name, _ = book_names(book, b["lang"])
        details.append({"book_id": str(book), "begin_chapter": str(chapter), "begin_verse": str(first),
                        "end_chapter": str(chapter), "end_verse": str(last)})
        reading += [{"booknameenglish": en, "bookname": name, "bookNumber": book, "chapter": chapter, "verse": v, "text": t}
                    for v, t in verses(b, book, chapter, first, last)]
    pick = lambda d: d.get(lang, d["en"])
    return {"type": "reading", "biblename": b["name"], "planname": pick(plan["name"]), "plandesc": pick(plan["desc"]),
            "biblealias": b["alias"], "planalias": alias, "maxdays": days, "day": day,
            "reading_details": details, "reading": reading}


# ---------------------------------------------------------------- church site (K2 articles, sermons, songs)

def k2_category(d, cid):
    c = d["categories"][cid]
    return {"id": cid, "alias": c["alias"], "link": "/index.php/" + c["alias"], "name": c["name"],
            "description": c["description"], "image": "", "extraFieldsGroup": "0",
            "ordering": str(list(d["categories"]).index(cid) + 1), "parent": "0"}


def k2_item(d, i):
    alias = slug(i["title"]) or "item-" + i["id"]
    image = "/media/k2/items/cache/%s_%%s.jpg" % hashlib.md5(("Image" + i["id"]).encode()).hexdigest()
    author = d["authors"][i["author"]]
    return {"id": i["id"], "title": i["title"], "alias": alias,
            "link": "/index.php/%s/item/%s-%s" % (d["categories"][i["catid"]]["alias"], i["id"], alias),
            "catid": i["catid"], "introtext": i["intro"], "fulltext": i["full"], "extra_fields": None,
            "created": i["created"], "created_by_alias": "", "modified": i["created"], "featured": "0",
            "image": image % "L", "imageWidth": "600", "image_caption": "", "image_credits": "",
            "imageXSmall": image % "XS", "imageSmall": image % "S", "imageMedium": image % "M",
            "imageLarge": image % "L", "imageXLarge": image % "XL", "video": None, "video_caption": "",
            "video_credits": "", "gallery": None, "hits": i["hits"], "category": k2_category(d, i["catid"]),
            "author": {"name": author["name"], "link": "/index.php/author/" + i["author"],
                       "avatar": "/images/avatars/%s.png" % i["author"],
                       "profile": {"id": i["author"], "gender": author["gender"], "description": author["description"],
                                   "image": None, "url": "", "group": "1"}},
            "language": i["language"]}


def articles(q, host):
    d = load("articles.json")
    cid, lang = q.get("id"), q.get("lang")
    limit = num(q, "limit", 10)
    start = (max(num(q, "page", 1), 1) - 1) * limit
    rows = sorted((i for i in d["items"] if i["catid"] == cid and (not lang or i["language"] == lang)),
                  key=lambda i: i["created"], reverse=True)[start:start + limit]
    return {"site": {"url": "https://" + host, "name": d["site"]},
            "category": k2_category(d, cid) if cid in d["categories"] else None,
            "items": [k2_item(d, i) for i in rows]}


def sermons(q):
    d = load("sermons.json")
    lang = q.get("lang")
    rows = sorted((s for s in d["sermons"] if not lang or s["lang"] == lang), key=lambda s: s["date"], reverse=True)
    out = []
    for s in rows[:num(q, "limit", 20)]:
        sp, se = d["speakers"][s["speaker"]], d["series"][s["series"]]
        alias = slug(s["title"]) or "sermon-" + s["id"]
        out.append({"id": s["id"], "title": s["title"], "alias": alias, "slug": s["id"] + ":" + alias,
                    "audiofile": "/media/sermons/%s-%s.mp3" % (s["date"][:10], s["id"]), "audiofilesize": str(len(MP3)),
                    "videofile": "", "videofilesize": "0", "addfile": "", "addfileDesc": "", "picture": s["picture"],
                    "hits": s["hits"], "notes": "", "sermon_date": s["date"], "sermon_time": s["length"],
                    "sermon_number": s["id"], "scripture": s["scripture"], "category": d["category"],
                    "speaker": {"title": sp["title"], "slug": s["speaker"], "pic": sp["pic"], "intro": sp["intro"],
                                "bio": sp["bio"], "website": ""},
                    "series": {"title": se["title"], "slug": s["series"], "avatar": se["avatar"]}})
    return {"success": "true", "message": None, "messages": None, "data": out}


def songs():
    d = load("songs.json")
    return {"version": "https://jsonfeed.org/version/1", "title": d["title"], "home_page_url": d["home_page_url"],
            "feed_url": "https://feeds.example/songs?format=json",
            "items": [{"id": s["id"], "url": d["home_page_url"] + "songs/" + s["id"], "title": s["title"],
                       "content_html": "<p>%s</p>" % s["notes"], "date_published": s["date"],
                       "attachments": [{"url": "https://feeds.example/media/songs/%s.mp3" % s["id"],
                                        "mime_type": "audio/mpeg", "size_in_bytes": len(MP3)}] if s.get("file", True) else []}
                      for s in sorted(d["songs"], key=lambda s: s["date"], reverse=True)]}


# ---------------------------------------------------------------- Google Calendar and YouTube

def local_time(day, hhmm):
    h, m = map(int, hhmm.split(":"))
    return dt.datetime(day.year, day.month, day.day, h, m).astimezone()


def calendar_events(cal, lo, hi):
    """Instances of the weekly and annual events that overlap [lo, hi), ordered by start."""
    out, day = [], lo.date() - dt.timedelta(days=1)
    while day <= hi.date():
        todays = [(e, True) for e in cal["weekly"] if WEEKDAYS.index(e["weekday"]) == day.weekday()]
        todays += [(e, False) for e in cal["annual"] if day.strftime("%m-%d") == e["date"]]
        for e, weekly in todays:
            start, end = local_time(day, e["start"]), local_time(day, e["end"])
            if end <= start:
                end = local_time(day + dt.timedelta(days=1), e["end"])
            if end <= lo or start >= hi:
                continue
            iid = e["id"] + ("_" + start.astimezone(UTC).strftime("%Y%m%dT%H%M%SZ") if weekly else str(day.year))
            when = lambda t: {"dateTime": t.isoformat(timespec="seconds"), "timeZone": TZ_NAME}
            ev = {"kind": "calendar#event", "etag": etag(iid), "id": iid, "status": "confirmed",
                  "htmlLink": "https://www.google.com/calendar/event?eid=" + iid,
                  "created": "2020-01-05T12:00:00.000Z", "updated": "2026-01-05T12:00:00.000Z",
                  "summary": e["summary"], "location": cal["location"], "start": when(start), "end": when(end),
                  "iCalUID": e["id"] + "@google.com", "sequence": 0}
            if weekly:
                ev.update(recurringEventId=e["id"], originalStartTime=when(start))
            out.append((start, ev))
        day += dt.timedelta(days=1)
    return [ev for _, ev in sorted(out, key=lambda x: x[0])]


def parse_time(value, default):
    # RFC 3339, as the app sends it: UTC with a trailing "Z" (and a literal ".743").
    if not value:
        return default
    return dt.datetime.fromisoformat(value.replace("Z", "+00:00"))


def playlist_items(q, pid):
    d = load("youtube.json")
    videos = d["playlists"][pid]
    n = min(max(num(q, "maxResults", 5), 0), 50)
    items = []
    for pos, v in enumerate(videos[:n]):
        thumb = lambda w, h: {"url": "https://img.example/vi/%s.jpg" % v["id"], "width": w, "height": h}
        item = {"kind": "youtube#playlistItem", "etag": etag(pid, v["id"]), "id": base64.b64encode((pid + v["id"]).encode()).decode()}
        if "snippet" in q.get("part", "snippet"):
            item["snippet"] = {"publishedAt": v["published"], "channelId": d["channel"]["id"], "title": v["title"],
                               "description": v["title"], "thumbnails": {"default": thumb(120, 90), "medium": thumb(320, 180),
                                                                         "high": thumb(480, 360)},
                               "channelTitle": d["channel"]["title"], "playlistId": pid, "position": pos,
                               "resourceId": {"kind": "youtube#video", "videoId": v["id"]}}
        items.append(item)
    return {"kind": "youtube#playlistItemListResponse", "etag": etag(pid, n),
            "pageInfo": {"totalResults": len(videos), "resultsPerPage": n}, "items": items}


# ---------------------------------------------------------------- Google Directions

def norm(text):
    abbr = {"street": "st", "avenue": "ave", "road": "rd", "pennsylvania": "pa", "usa": ""}
    return " ".join(filter(None, (abbr.get(w, w) for w in re.sub(r"\W+", " ", text.lower()).split())))


def meters(a, b):
    la1, lo1, la2, lo2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(h))


def geocode(text):
    places = []
    for line in load("places.tsv"):
        names, lat, lng, street = line.split("\t")
        places.append({"names": names.split("|"), "address": names.split("|")[0], "at": (float(lat), float(lng)), "street": street})
    m = re.fullmatch(r"\s*(-?\d+(?:\.\d+)?)\s*,\s*(-?\d+(?:\.\d+)?)\s*", text)
    if m:
        at = (float(m[1]), float(m[2]))
        near = min(places, key=lambda p: meters(p["at"], at))
        close = meters(near["at"], at) < 300
        return {"address": near["address"] if close else "%.6f,%.6f" % at, "at": at,
                "street": near["street"] if meters(near["at"], at) < 2000 else "Unnamed Road"}
    key = norm(text)
    for p in places:
        for name in p["names"]:
            parts = name.split(",")
            if key in {norm(",".join(parts[:i])) for i in range(1, len(parts) + 1)}:
                return p
    return None


def polyline(points):
    out, prev = [], (0, 0)
    for point in points:
        cur = (round(point[0] * 1e5), round(point[1] * 1e5))
        for v in (cur[0] - prev[0], cur[1] - prev[1]):
            v = ~(v << 1) if v < 0 else v << 1
            while v >= 0x20:
                out.append(chr((0x20 | (v & 0x1f)) + 63))
                v >>= 5
            out.append(chr(v + 63))
        prev = cur
    return "".join(out)


def distance_text(m, lang):
    if lang == "ru":
        return "%d м" % round(m) if m < 1000 else ("%.1f км" % (m / 1000)).replace(".", ",")
    miles = m / 1609.344
    return "%d ft" % round(m * 3.28084) if miles < 0.1 else ("%.1f mi" % miles if miles < 10 else "%d mi" % round(miles))


def duration_text(s, lang):
    h, m = divmod(max(1, round(s / 60)), 60)
    if lang == "ru":
        return ("%d ч. " % h if h else "") + ("%d мин." % m if m or not h else "")
    return ("%d hour%s " % (h, "s" * (h > 1)) if h else "") + ("%d min%s" % (m, "s" * (m != 1)) if m or not h else "")


PHRASES = {
    "en": ("Head <b>%s</b> on <b>%s</b> toward <b>%s</b>", "Turn <b>%s</b> onto <b>%s</b>",
           'Continue on <b>%s</b><div style="font-size:0.9em">Destination will be on the right</div>',
           {"north": "north", "south": "south", "east": "east", "west": "west", "left": "left", "right": "right"}),
    "ru": ("Двигайтесь на <b>%s</b> по <b>%s</b> в направлении <b>%s</b>", "Поверните <b>%s</b> на <b>%s</b>",
           'Продолжайте движение по <b>%s</b><div style="font-size:0.9em">Пункт назначения будет справа</div>',
           {"north": "север", "south": "юг", "east": "восток", "west": "запад", "left": "налево", "right": "направо"}),
}


def directions(q):
    lang = "ru" if (q.get("language") or "en").startswith("ru") else "en"
    mode = (q.get("mode") or "driving").lower()
    if not q.get("origin") or not q.get("destination"):
        return {"error_message": "Invalid request. Missing the 'origin' or 'destination' parameter.",
                "routes": [], "status": "INVALID_REQUEST"}
    ends = geocode(q["origin"]), geocode(q["destination"])
    waypoints = [{"geocoder_status": "OK", "place_id": "stand-in-" + hashlib.md5(p["address"].encode()).hexdigest()[:20],
                  "types": ["street_address"]} if p else {"geocoder_status": "ZERO_RESULTS"} for p in ends]
    if None in ends:
        return {"geocoded_waypoints": waypoints, "routes": [], "status": "NOT_FOUND"}
    o, d = ends
    head, turn, arrive, words = PHRASES[lang]
    north, east = d["at"][0] >= o["at"][0], d["at"][1] >= o["at"][1]
    corner = (d["at"][0], o["at"][1])
    bend = (d["at"][0], o["at"][1] + 0.85 * (d["at"][1] - o["at"][1]))
    plan = [(o["at"], corner, head % (words["north" if north else "south"], o["street"], d["street"])),
            (corner, bend, turn % (words["right" if north == east else "left"], d["street"])),
            (bend, d["at"], arrive % d["street"])]
    kept = [p for p in plan if meters(p[0], p[1]) >= 1] or [(o["at"], d["at"], plan[0][2])]
    if kept[0][0] != o["at"]:
        kept[0] = (o["at"], kept[0][1], head % (words["east" if east else "west"], o["street"], d["street"]))
    speed = {"walking": 1.4, "bicycling": 4.5}.get(mode, 13.4)
    steps, points = [], [o["at"]]
    for a, b, text in kept:
        m = meters(a, b)
        s = round(m / speed)
        line = [(a[0] + (b[0] - a[0]) * i / 4, a[1] + (b[1] - a[1]) * i / 4) for i in range(5)]
        points += line[1:]
        steps.append({"distance": {"text": distance_text(m, lang), "value": round(m)},
                      "duration": {"text": duration_text(s, lang), "value": s},
                      "end_location": {"lat": b[0], "lng": b[1]}, "html_instructions": text,
                      "polyline": {"points": polyline(line)}, "start_location": {"lat": a[0], "lng": a[1]},
                      "travel_mode": mode.upper()})
    total_m = sum(st["distance"]["value"] for st in steps)
    total_s = sum(st["duration"]["value"] for st in steps)
    lats, lngs = [p[0] for p in points], [p[1] for p in points]
    leg = {"distance": {"text": distance_text(total_m, lang), "value": total_m},
           "duration": {"text": duration_text(total_s, lang), "value": total_s},
           "end_address": d["address"], "end_location": {"lat": d["at"][0], "lng": d["at"][1]},
           "start_address": o["address"], "start_location": {"lat": o["at"][0], "lng": o["at"][1]},
           "steps": steps, "traffic_speed_entry": [], "via_waypoint": []}
    route = {"bounds": {"northeast": {"lat": max(lats), "lng": max(lngs)}, "southwest": {"lat": min(lats), "lng": min(lngs)}},
             "copyrights": "Map data ©%d stand-in" % today().year, "legs": [leg],
             "overview_polyline": {"points": polyline(points)}, "summary": d["street"], "warnings": [], "waypoint_order": []}
    return {"geocoded_waypoints": waypoints, "routes": [route], "status": "OK"}


# ---------------------------------------------------------------- radio

def now_playing(station, now):
    """Index and start time (epoch seconds) of the track playing at now; the rotation repeats from the epoch."""
    tracks = station["tracks"]
    start = now - now % sum(t["seconds"] for t in tracks)
    i = 0
    while start + tracks[i]["seconds"] <= now:
        start += tracks[i]["seconds"]
        i += 1
    return i, start


def recent_songs(station):
    tracks, now = station["tracks"], int(time.time())
    i, start = now_playing(station, now)
    items = []
    for _ in range(10):
        t = tracks[i]
        cover = "https://img.example/covers/%d.jpg" % (i + 1) if t["cover"] else "https://img.example/covers/nocover.png"
        items.append({"title": t["title"], "link": "https://radio.example/", "description": t["artist"], "date": start,
                      "enclosure": {"url": cover, "type": "image/png" if cover.endswith(".png") else "image/jpeg"}})
        i = (i - 1) % len(tracks)
        start -= tracks[i]["seconds"]
    return {"title": station["title"], "description": "Recently played on " + station["title"],
            "link": "https://radio.example/", "date": now, "generator": "stand-in", "category": station["genre"], "items": items}


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "stand-in/1"
    timeout = 60

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s %s\n" % (time.strftime("%H:%M:%S"), getattr(self, "host", "-"), fmt % args))

    def send(self, body, ctype, status=200):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj, status=200):
        self.send(json.dumps(obj, ensure_ascii=False).encode(), "application/json; charset=UTF-8", status)

    def google_error(self, code, message):
        self.send_json({"error": {"code": code, "message": message,
                                  "errors": [{"domain": "global", "reason": "notFound" if code == 404 else "invalid", "message": message}]}}, code)

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        self.host = (self.headers.get("Host") or "").split(":")[0].lower()
        try:
            for host, pattern, route in ROUTES:
                m = re.fullmatch(pattern, url.path)
                if m and host in ("*", self.host):
                    return route(self, q, *map(unquote, m.groups()))
            self.send(b"Not found\n", "text/plain", 404)
        except (ConnectionError, ssl.SSLError, TimeoutError):
            self.close_connection = True

    def site_index(self, q):
        if q.get("option") == "com_k2" and q.get("view") == "itemlist" and q.get("format") == "json":
            return self.send_json(articles(q, self.host))
        views = {"books": bible_books, "biblerss": bible_chapter, "verserss": verse_of_day, "readingrss": reading_plan}
        if q.get("option") == "com_zefaniabible" and q.get("view") in views and q.get("variant") == "json":
            return self.send_json(views[q["view"]](q))
        self.send(b"Unknown component or view\n", "text/plain", 404)

    def sermons(self, q):
        if q.get("option") != "com_sermonspeaker" or q.get("view") != "sermons" or q.get("format") != "json":
            return self.send(b"Unknown view or format\n", "text/plain", 404)
        self.send_json(sermons(q))

    def songs(self, q):
        if q.get("format") != "json":
            return self.send(b"Only format=json is served\n", "text/plain", 404)
        self.send_json(songs())

    def calendar(self, q, cal_id):
        cal = load("calendar.json").get(cal_id)
        if cal is None:
            return self.google_error(404, "Not Found")
        try:
            lo = parse_time(q.get("timeMin"), dt.datetime.now().astimezone() - dt.timedelta(days=30))
            hi = min(parse_time(q.get("timeMax"), lo + dt.timedelta(days=365)), lo + dt.timedelta(days=800))
        except ValueError:
            return self.google_error(400, "Bad Request")
        items = calendar_events(cal, lo, hi)[:num(q, "maxResults", 250)]
        self.send_json({"kind": "calendar#events", "etag": etag(cal_id, lo, hi, len(items)), "summary": cal["summary"],
                        "updated": dt.datetime.now(UTC).strftime("%Y-%m-%dT%H:%M:%S.000Z"), "timeZone": TZ_NAME,
                        "accessRole": "reader", "defaultReminders": [], "items": items})

    def youtube(self, q):
        if q.get("playlistId") not in load("youtube.json")["playlists"]:
            return self.google_error(404, "The playlist identified with the request's playlistId parameter cannot be found.")
        self.send_json(playlist_items(q, q["playlistId"]))

    def radio_feed(self, q, station):
        stations = load("radio.json")
        if station not in stations:
            return self.send(b"Unknown station\n", "text/plain", 404)
        self.send_json(recent_songs(stations[station]))

    def icy_stream(self, q, station):
        st = load("radio.json").get(station)
        if st is None:
            return self.send(b"Unknown station\n", "text/plain", 404)
        icy = self.headers.get("Icy-MetaData", "").strip() == "1"
        self.send_response(200)
        for k, v in (("Content-Type", "audio/mpeg"), ("icy-name", st["title"]), ("icy-genre", st["genre"]),
                     ("icy-url", "https://radio.example/"), ("icy-br", "128"), ("icy-pub", "0"),
                     ("Cache-Control", "no-cache"), ("Connection", "close")) + ((("icy-metaint", "8192"),) if icy else ()):
            self.send_header(k, v)
        self.end_headers()
        self.close_connection = True
        audio, offset = MP3_FRAME * 40, 0
        while True:  # until the client goes away (the write fails)
            chunk = (audio[offset:] + audio)[:8192]
            offset = (offset + 8192) % len(audio)
            if icy:
                t = st["tracks"][now_playing(st, int(time.time()))[0]]
                meta = ("StreamTitle='%s - %s';" % (t["artist"], t["title"])).encode()
                meta += bytes(-len(meta) % 16)
                chunk += bytes([len(meta) // 16]) + meta
            self.wfile.write(chunk)
            self.wfile.flush()
            time.sleep(0.5)

    def hls_playlist(self, q):
        seq = int(time.time() // 6) - 2
        body = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:%d\n" % seq
        body += "".join("#EXTINF:6.000,\nseg%d.ts\n" % n for n in range(seq, seq + 3))
        self.send(body.encode(), "application/vnd.apple.mpegurl")

    def hls_segment(self, q, n):
        self.send((b"\x47\x1f\xff\x10" + b"\xff" * 184) * 64, "video/mp2t")  # MPEG-TS null packets

    def chat(self, q):
        now = dt.datetime.now().astimezone()
        nxt = [e for cal in load("calendar.json").values() for e in calendar_events(cal, now, now + dt.timedelta(days=14))]
        line = "%s, %s" % (nxt[0]["summary"], nxt[0]["start"]["dateTime"]) if nxt else "none scheduled"
        body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Live chat</title></head><body>" \
               "<h1>Live chat</h1><p>Next: %s</p><ul id=\"messages\"></ul></body></html>" % line
        self.send(body.encode(), "text/html; charset=utf-8")

    def static(self, q):
        path = urlsplit(self.path).path
        kind = path.rsplit(".", 1)[-1].lower()
        if kind in ("jpg", "jpeg"):
            return self.send(JPEG, "image/jpeg")
        if kind == "png":
            return self.send(png(), "image/png")
        if kind == "mp3":
            return self.send(MP3, "audio/mpeg")
        if kind == "pdf":
            return self.send(pdf(os.path.basename(path)[:-4]), "application/pdf")
        self.send(b"Not found\n", "text/plain", 404)


ROUTES = [
    ("www.parish.example", r"/index\.php", Handler.site_index),
    ("www.parish.example", r"/mediya/propovedi/vse-propovedi\.html", Handler.sermons),
    ("www.googleapis.com", r"/calendar/v3/calendars/([^/]+)/events", Handler.calendar),
    ("www.googleapis.com", r"/youtube/v3/playlistItems", Handler.youtube),
    ("maps.googleapis.com", r"/maps/api/directions/json", lambda h, q: h.send_json(directions(q))),
    ("radio.example", r"/recentfeed/([^/]+)/json/?", Handler.radio_feed),
    ("radio.example", r"/stream/([^/]+)", Handler.icy_stream),
    ("feeds.example", r"/songs", Handler.songs),
    ("live.example", r"/hls/live\.m3u8", Handler.hls_playlist),
    ("live.example", r"/hls/seg(\d+)\.ts", Handler.hls_segment),
    ("live.example", r"/chat", Handler.chat),
    ("*", r"/(?:images|media|vi|covers)/.+", Handler.static),
]


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def finish_request(self, request, client_address):
        try:  # the TLS handshake runs here, in the request's own thread
            request.do_handshake()
        except (ssl.SSLError, OSError):
            return
        super().finish_request(request, client_address)


if __name__ == "__main__":
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(TLS, "cert.pem"), os.path.join(TLS, "key.pem"))
    server = Server(("127.0.0.1", PORT), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    sys.stderr.write("stand-in server on https://127.0.0.1:%d, data %s\n" % (PORT, DATA))
    server.serve_forever()
