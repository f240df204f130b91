#!/usr/bin/env python3
"""Stand-in for the app's own server, which cannot be had here.

Serves the four requests of data/retrofit/ApiService.kt on 127.0.0.1 only:
  GET  getsounds.php          the categories of catalogue.json with their sounds
  GET  getpremiumcontent.php  the premium texts of catalogue.json
  POST getuser.php            (uuid, aid) the registered user, or 404 with no body
  POST registeruser.php       (uuid, aid) registers a new, non-premium user and returns it
Users are kept in memory while it runs. Nothing here makes a user premium.

Usage: python3 stubs/server.py PORT
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "catalogue.json"), encoding="utf-8") as f:
    CATALOGUE = json.load(f)
USERS = {}


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body=None):
        data = b"" if body is None else json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        path = urlparse(self.path).path
        if path == "/getsounds.php":
            self.reply(200, CATALOGUE["categories"])
        elif path == "/getpremiumcontent.php":
            self.reply(200, CATALOGUE["premiumContent"])
        else:
            self.reply(404)

    def do_POST(self):
        path = urlparse(self.path).path
        length = int(self.headers.get("Content-Length", 0))
        form = parse_qs(self.rfile.read(length).decode("utf-8"))
        uuid = form.get("uuid", [""])[0]
        aid = form.get("aid", [""])[0]
        if path == "/getuser.php":
            user = USERS.get(uuid)
            self.reply(200, user) if user else self.reply(404)
        elif path == "/registeruser.php" and uuid:
            if uuid not in USERS:
                USERS[uuid] = {"uuid": uuid, "aid": aid, "mid": str(len(USERS) + 1), "subscriptionStart": None,
                               "subscriptionExpire": None, "isPremiumUser": 0}
            self.reply(200, USERS[uuid])
        else:
            self.reply(404)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
