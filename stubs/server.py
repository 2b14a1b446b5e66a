#!/usr/bin/env python3
"""Stand-in server for the app's two outside servers, on loopback, with its data in data.json.

- A small YouTube Data API v3: GET /youtube/v3/search and /youtube/v3/playlistItems.
- The app's ad backend (an ad service, a plain stand-in): POST /AdApi/AdMob.php and /AdApi/AdApi.php.
- GET /videoplayback: the stream that the YouTubeExtractor stand-in names.

Usage: server.py PORT_FILE  (listens on a free port of 127.0.0.1 and writes that port to PORT_FILE)
"""
import json
import os
import sys
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)



def rfc3339(text):
    return datetime.fromisoformat(text.replace("Z", "+00:00"))


ORDERS = {
    "date": lambda v: rfc3339(v["publishedAt"]),
    "viewCount": lambda v: v["viewCount"],
    "rating": lambda v: v["rating"],
}


def page(entries, params, to_item):
    """Cuts one page out of entries by maxResults (0 to 50, default 5) and pageToken."""
    size = max(0, min(50, int(params.get("maxResults", "5"))))
    token = params.get("pageToken", "")
    start = int(token[1:]) if token.startswith("P") and token[1:].isdigit() else 0
    body = {"kind": "youtube#searchListResponse",
            "pageInfo": {"totalResults": len(entries), "resultsPerPage": size},
            "items": [to_item(e) for e in entries[start:start + size]]}
    if start + size < len(entries):
        body["nextPageToken"] = "P%d" % (start + size)
    if start > 0:
        body["prevPageToken"] = "P%d" % max(0, start - size)
    return body


class Handler(BaseHTTPRequestHandler):

    def send_json(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def snippet(self, v):
        base = "http://%s/vi/%s/" % (self.headers.get("Host", "localhost"), v["videoId"])
        return {"publishedAt": v["publishedAt"], "channelId": v["channelId"], "title": v["title"],
                "description": v["description"],
                "thumbnails": {size: {"url": base + size + ".jpg"} for size in ("default", "medium", "high")}}

    def do_GET(self):
        url = urlparse(self.path)
        params = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == "/videoplayback":
            data = ("stand-in stream of %s" % params.get("v", "")).encode()
            self.send_response(200)
            self.send_header("Content-Type", "video/mp4")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)
            return
        if url.path not in ("/youtube/v3/search", "/youtube/v3/playlistItems"):
            self.send_json(404, {"error": {"code": 404, "message": "Not Found"}})
            return
        if not params.get("key"):
            self.send_json(400, {"error": {"code": 400, "message": "API key not valid. Please pass a valid API key."}})
            return
        if url.path.endswith("playlistItems"):
            ids = DATA["playlists"].get(params.get("playlistId"))
            if ids is None:
                self.send_json(404, {"error": {"code": 404, "message": "playlistNotFound"}})
                return
            videos = {v["videoId"]: v for v in DATA["videos"]}
            entries = [(n, videos[i]) for n, i in enumerate(ids)]

            def item(entry):
                snippet = dict(self.snippet(entry[1]), playlistId=params["playlistId"], position=entry[0],
                               resourceId={"kind": "youtube#video", "videoId": entry[1]["videoId"]})
                return {"kind": "youtube#playlistItem", "id": "%s.%d" % (params["playlistId"], entry[0]),
                        "snippet": snippet}

            self.send_json(200, dict(page(entries, params, item), kind="youtube#playlistItemListResponse"))
            return
        videos = DATA["videos"]
        if params.get("channelId"):
            videos = [v for v in videos if v["channelId"] == params["channelId"]]
        if params.get("q"):
            q = params["q"].lower()
            videos = [v for v in videos if q in v["title"].lower() or q in v["description"].lower()]
        if params.get("publishedBefore"):
            before = rfc3339(params["publishedBefore"])
            videos = [v for v in videos if rfc3339(v["publishedAt"]) < before]
        order = params.get("order")
        if order in ORDERS:
            videos = sorted(videos, key=ORDERS[order], reverse=True)
        elif order == "title":
            videos = sorted(videos, key=lambda v: v["title"].lower())
        self.send_json(200, page(videos, params, lambda v: {
            "kind": "youtube#searchResult", "id": {"kind": "youtube#video", "videoId": v["videoId"]},
            "snippet": self.snippet(v)}))

    def do_POST(self):
        length = int(self.headers.get("Content-Length", "0"))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()}
        path = urlparse(self.path).path
        if path == "/AdApi/AdMob.php":
            config = DATA["adConfig"].get(form.get("Package-Name"))
            if config is None:
                self.send_json(200, {"status": {"status": "failed", "adType": "0"}, "data": None})
            else:
                self.send_json(200, {"status": {"status": "success", "adType": config["adType"]},
                                     "data": config["data"]})
        elif path == "/AdApi/AdApi.php" and "AD-ID" in form:
            known = any(ad["adId"] == form["AD-ID"] for ad in DATA["ads"])
            self.send_json(200, {"status": "success" if known else "failed", "adId": form["AD-ID"],
                                 "interaction": form.get("INTERACTION")})
        elif path == "/AdApi/AdApi.php":
            ads = [ad for ad in DATA["ads"] if str(ad["type"]) == form.get("TYPE")]
            size = DATA["adsPerPage"]
            number = int(form.get("PAGE", "1")) if form.get("PAGE", "1").isdigit() else 1
            chosen = ads[(number - 1) * size:number * size] if number > 0 else []
            self.send_json(200, {"pages": (len(ads) + size - 1) // size,
                                 "ads": [{k: ad[k] for k in ("adId", "path", "package")} for ad in chosen]})
        else:
            self.send_json(404, {"status": "failed"})

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", 0), Handler)
    with open(sys.argv[1], "w") as f:
        f.write(str(server.server_address[1]))
    server.serve_forever()
