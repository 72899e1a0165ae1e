#!/usr/bin/env python3
"""Stand-in for the IPTV panel that the app talks to: the user's server (player_api.php) and the
announcement and message API (ApiIPTV.php). It answers from its data file (panel.json beside it)
and the request's parameters, as the panel would. The guide's programmes are laid out from each
channel's daily schedule onto the current dates, their titles and descriptions Base64-encoded.

Usage: python3 stubs/panel.py PORT [DATA]   (PORT 0 takes a free port; the address is printed)
"""
import base64
import json
import os
import sys
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse
from zoneinfo import ZoneInfo

DATA = json.load(open(sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "panel.json")))
ACKNOWLEDGED = set()
TIME = "%Y-%m-%d %H:%M:%S"


def now():
    return datetime.now(ZoneInfo(DATA["timezone"])).replace(tzinfo=None, microsecond=0)


def b64(text):
    return base64.b64encode(text.encode("utf-8")).decode("ascii")


def programmes(stream):
    """The channel's programmes from a week back to two days ahead, each ending as the next starts."""
    schedule = sorted(DATA["epg"].get(stream.get("epg_channel_id") or "", []))
    today = now().replace(hour=0, minute=0, second=0)
    starts = [(today + timedelta(days=day, hours=int(hhmm[:2]), minutes=int(hhmm[3:])), title, description)
              for day in range(-7, 3) for hhmm, title, description in schedule]
    return [{"title": b64(title), "description": b64(description), "start": start.strftime(TIME),
             "end": starts[i + 1][0].strftime(TIME), "_start": start, "_end": starts[i + 1][0]}
            for i, (start, title, description) in enumerate(starts[:-1])]


def listings(items):
    return {"epg_listings": [{k: v for k, v in p.items() if not k.startswith("_")} for p in items]}


def in_category(items, query):
    category = query.get("category_id")
    return [item for item in items if category in (None, item["category_id"])]


def find(items, key, value):
    return next((item for item in items if str(item[key]) == value), None)


def player_api(query):
    user = next((u for u in DATA["users"] if u["username"] == query.get("username") and u["password"] == query.get("password")), None)
    if user is None:
        return {"user_info": {"auth": 0}}
    action = query.get("action")
    if action is None:
        return {"user_info": {"username": user["username"], "password": user["password"], "auth": 1, "status": "Active",
                              "allowed_output_formats": DATA["allowed_output_formats"]},
                "server_info": {"timezone": DATA["timezone"], "time_now": now().strftime(TIME)}}
    if action in ("get_live_categories", "get_vod_categories", "get_series_categories"):
        return DATA[action[len("get_"):]]
    if action == "get_live_streams":
        return in_category(DATA["live_streams"], query)
    if action == "get_vod_streams":
        return in_category(DATA["vod_streams"], query)
    if action == "get_series":
        return in_category(DATA["series"], query)
    if action == "get_vod_info":
        movie = find(DATA["vod_streams"], "stream_id", query.get("vod_id"))
        return {"info": DATA["vod_info"].get(query.get("vod_id"), {}), "movie_data": movie or {}}
    if action == "get_series_info":
        series = find(DATA["series"], "series_id", query.get("series_id"))
        return {"info": series or {}, "episodes": DATA["series_episodes"].get(query.get("series_id"), {})}
    stream = find(DATA["live_streams"], "stream_id", query.get("stream_id")) or {}
    current = now()
    if action == "get_short_epg":
        upcoming = [p for p in programmes(stream) if p["_end"] > current]
        return listings(upcoming[:int(query.get("limit", "4"))])
    if action == "get_simple_data_table":
        days = int(stream.get("tv_archive_duration") or 0) if str(stream.get("tv_archive")) == "1" else 0
        return listings([p for p in programmes(stream) if p["_start"] >= current - timedelta(days=days) and p["_end"] <= current])
    return {"user_info": {"auth": 1}, "error": "unknown action"}


def announcement_api(query):
    tag = query.get("tag")
    if tag == "ann":
        return dict(DATA["announcement"], success="1")
    message = DATA["messages"].get(query.get("userid") or "")
    if tag == "msg" and message and message["msgid"] not in ACKNOWLEDGED:
        return {"success": "1", "message": message["message"], "msgid": message["msgid"]}
    if tag == "msg_conf":
        ACKNOWLEDGED.add(query.get("msgid"))
        return {"success": "1"}
    return {"success": "0"}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path.endswith("/player_api.php"):
            body = player_api(query)
        elif url.path.endswith("/ApiIPTV.php"):
            body = announcement_api(query)
        else:
            self.send_error(404)
            return
        data = json.dumps(body).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("Panel stand-in listening on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
