#!/usr/bin/env python3
"""Replacement, on loopback, for the app's API server and for the shopping platforms' time servers.

API part: answers the POST endpoints of app/api/ApiUrls.java with the {"code":200,"result":...} shape
that ApiClient reads, checks "sign" as HttpClient.signParams makes it, and keeps real state in memory:
SMS codes (written to the output and to sms.txt in the state folder, the SMS stand-in), users,
tokens, the recommendation flag, cancellations and unpaid orders. Static content comes from data/.

Time part: the same port is an HTTP proxy. Requests for the platforms' hosts (plain, or tunnelled
with CONNECT and TLS under a certificate made at start for those hosts) get this machine's clock
plus a per-platform skew, in each platform's response shape as JiaozhunUtil and MyTimeUtil read it.

Usage: python3 stubs/server/server.py PORT [--skew PLATFORM=MS ...] [--state DIR]
It prints the JVM properties that point the app at it.
"""
import argparse
import hashlib
import json
import os
import random
import secrets
import socket
import ssl
import subprocess
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
SIGN_SALT = "YOUR_SIGN_SALT"  # HttpClient.signParams
TRUST_PASSWORD = "changeit"


def seconds(ms):
    return ms // 1000


def local_text(ms):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(ms / 1000))


# host -> (platform, content type, body made from the platform's time in ms)
PLATFORMS = {
    "guide-acs.m.taobao.com": ("taobao", "json", lambda t: {"api": "mtop.common.getTimestamp", "data": {"t": str(t)}}),
    "im-platform.gome.com.cn": ("gome", "json", lambda t: {"success": True, "data": {"time": t}}),
    "api.pinduoduo.com": ("pinduoduo", "json", lambda t: {"server_time": t}),
    "mshopact.vivo.com.cn": ("vivo", "json", lambda t: {"code": 0, "data": {"nowTime": t}}),
    "book.meizu.com": ("meizu", "text", lambda t: "var serverTime = %d;" % seconds(t)),
    "awaken.amap.com": ("amap", "json", lambda t: {"timestamp": t}),
    "f.m.suning.com": ("suning", "json", lambda t: {"currentTime": t}),
    "cube.meituan.com": ("meituan", "json", lambda t: {"code": 0, "data": t}),
    "m.dianping.com": ("maoyan", "json", lambda t: {"attrMaps": {"serverTime": t}}),
    "api3-normal-c-lf.amemv.com": ("douyin", "json", lambda t: {"status_code": 0, "extra": {"now": t}}),
    "xyk.cmbchina.com": ("cmb", "json", lambda t: {"respCode": "1000", "data": {"time": t}}),
    "api.dangdang.com": ("dangdang", "json", lambda t: {"timestamp": t}),
    "m.poizon.com": ("poizon", "json", lambda t: {"code": 200, "data": {"timestamp": t}}),
    "appapis.dmall.com": ("dmall", "text", lambda t: 'callback({"serverTime":%d})' % t),
    "tptm.hd.mi.com": ("xiaomi", "text", lambda t: "servertime=%d" % seconds(t)),
    "api.m.jd.com": ("jd", "json", lambda t: {"code": "0", "currentTime2": t}),
    "quan.suning.com": ("beijing", "json", lambda t: {"sysTime2": local_text(t), "sysTime1": time.strftime("%Y%m%d%H%M%S", time.localtime(t / 1000))}),
    "api.k780.com": ("beijing", "json", lambda t: {"success": "1", "result": {"timestamp": str(seconds(t))}}),
    "openapi.vmall.com": ("huawei", "json", lambda t: {"serverTime": seconds(t)}),
    "mbuy.vmall.com": ("huawei", "json", lambda t: {"currentTime": t}),
}


def load(name):
    with open(os.path.join(HERE, "data", name), encoding="utf-8") as f:
        return json.load(f)


def sign(params):
    text = SIGN_SALT + "".join(key + params[key] for key in sorted(params, key=lambda k: k.encode("utf-16-be")))
    return hashlib.md5(text.encode("utf-8")).hexdigest()


class Failure(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


class Api:
    """The API's state and endpoints. Every endpoint takes the request's parameters and returns the result."""

    def __init__(self, state_dir):
        self.state_dir = state_dir
        self.lock = threading.Lock()
        self.codes, self.users, self.tokens, self.orders = {}, {}, {}, {}
        self.next_user_id = 1

    def user(self, params):
        user_id = self.tokens.get(params.get("access_token", ""))
        if user_id is None or user_id not in self.users:
            raise Failure(-2, "请先登录")
        return self.users[user_id]

    def handle(self, path, params):
        # Endpoints are two path segments, "user-info/get-info" being the method user_info_get_info.
        name = path.strip("/").replace("/", "_").replace("-", "_")
        endpoint = getattr(self, name, None) if path.strip("/").count("/") == 1 and name[0].isalpha() else None
        if endpoint is None:
            raise Failure(404, "no such endpoint: " + path)
        with self.lock:
            return endpoint(params)

    def user_identity_send_code(self, params):
        tel = params.get("tel", "")
        if not (tel.isdigit() and len(tel) == 11):
            raise Failure(400, "手机号格式不正确")
        code = "%06d" % random.randrange(1000000)
        self.codes[tel] = code
        line = "%s SMS to %s: 验证码 %s" % (time.strftime("%H:%M:%S"), tel, code)
        print(line, flush=True)
        with open(os.path.join(self.state_dir, "sms.txt"), "a", encoding="utf-8") as f:
            f.write(line + "\n")
        return ""

    def user_identity_login_by_tel_code(self, params):
        tel, code = params.get("tel", ""), params.get("code", "")
        if not code or self.codes.get(tel) != code:
            raise Failure(400, "验证码错误")
        del self.codes[tel]
        user = next((u for u in self.users.values() if u["tel"] == tel), None)
        if user is None:
            now = int(time.time())
            user = {"id": str(self.next_user_id), "username": "用户" + tel[-4:], "nickname": "用户" + tel[-4:],
                    "tel": tel, "created_at": now, "updated_at": now, "user_level": 1, "profile": "",
                    "status": 1, "is_recommend": 1, "no_ad": False, "vip_end_time": 0}
            self.users[user["id"]] = user
            self.next_user_id += 1
        token = secrets.token_hex(16)
        self.tokens[token] = user["id"]
        return {"access_token": token, "user": user}

    def user_info_get_info(self, params):
        return self.user(params)

    def user_info_edit_recommend(self, params):
        user = self.user(params)
        if params.get("status") not in ("1", "2"):
            raise Failure(400, "status must be 1 or 2")
        user["is_recommend"] = int(params["status"])
        user["updated_at"] = int(time.time())
        return ""

    def user_info_account_cancellation(self, params):
        user = self.user(params)
        del self.users[user["id"]]
        for token in [t for t, u in self.tokens.items() if u == user["id"]]:
            del self.tokens[token]
        return ""

    def init_get_global_config(self, params):
        return {"android": load("global-config.json")}

    def utils_get_app_enable_params(self, params):
        return {"android": load("app-enable-params.json")}

    def index_get_home_time_list(self, params):
        return load("entrances.json")

    def index_get_topic_banner_list(self, params):
        return load("banners.json")

    def index_get_user_tutorial(self, params):
        try:
            offset, count = int(params.get("limit") or 0), int(params.get("pageSize") or 20)
        except ValueError:
            raise Failure(400, "limit and pageSize are numbers")
        return {"limit": count, "data": load("tutorials.json")[offset:offset + count]}

    def init_get_qr_code(self, params):
        return load("groups.json")

    def init_judgment_app_version(self, params):
        return load("version.json")

    def pay_get_android_pay_id(self, params):
        return load("plans.json")

    def pay_create_order(self, params):
        user = self.user(params)
        plan = next((p for p in load("plans.json") if p["pay_id"] == params.get("pay_id")), None)
        pay_type = params.get("pay_type")
        if plan is None or pay_type not in ("ali", "wx"):
            raise Failure(400, "unknown plan or pay type")
        order_id = time.strftime("%Y%m%d%H%M%S") + "%04d" % (len(self.orders) + 1)
        self.orders[order_id] = {"user_id": user["id"], "pay_id": plan["pay_id"], "pay_type": pay_type, "paid": False}
        ids = load("payment.json")
        if pay_type == "ali":
            order = "app_id=%s&out_trade_no=%s&total_amount=%s&subject=%s" % (
                ids["ali_app_id"], order_id, plan["price"], plan["title"])
            return {"order_id": order_id, "res_data": order + "&sign=" + sign({"order": order})}
        req = {"appid": ids["wx_app_id"], "partnerid": ids["wx_partner_id"], "prepayid": "wx" + order_id,
               "package": "Sign=WXPay", "noncestr": secrets.token_hex(8), "timestamp": str(int(time.time()))}
        req["sign"] = sign(req).upper()
        return {"order_id": order_id, "res_data": req}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    tunnel_host = None

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.tunnel_host or "", fmt % args))

    def send(self, status, content_type, body):
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_CONNECT(self):
        host = self.path.split(":")[0]
        if host not in PLATFORMS:
            self.send(502, "text/plain", "no such host here")
            return
        self.send_response(200, "Connection Established")
        self.end_headers()
        self.connection = self.server.tls.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb", buffering=0)
        self.tunnel_host = host

    def target(self):
        url = urlsplit(self.path)
        host = self.tunnel_host or url.hostname or ""
        return host, url.path or "/"

    def do_GET(self):
        host, path = self.target()
        if host in PLATFORMS:
            self.platform_time(host)
        else:
            self.send(405, "application/json", json.dumps({"code": 405, "msg": "the API takes POST"}))

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8")
        host, path = self.target()
        if host in PLATFORMS:
            self.platform_time(host)
            return
        try:
            params = {k: v if isinstance(v, str) else json.dumps(v) for k, v in json.loads(body or "{}").items()}
            given = params.pop("sign", "")
            if given != sign(params):
                raise Failure(403, "签名错误")
            answer = {"code": 200, "msg": "ok", "result": self.server.api.handle(path, params)}
        except Failure as e:
            answer = {"code": e.code, "msg": e.msg}
        except (ValueError, AttributeError):
            answer = {"code": 400, "msg": "body is not a JSON object"}
        self.send(200, "application/json; charset=utf-8", json.dumps(answer, ensure_ascii=False))

    def platform_time(self, host):
        name, kind, shape = PLATFORMS[host]
        now = int(time.time() * 1000) + self.server.skews.get(name, 0)
        body = shape(now)
        if kind == "json":
            self.send(200, "application/json;charset=UTF-8", json.dumps(body))
        else:
            self.send(200, "text/plain;charset=UTF-8", body)


def make_certificate(state_dir):
    """A self-signed certificate for the platforms' hosts, and a trust store holding it for the app's JVM."""
    key, cert = os.path.join(state_dir, "key.pem"), os.path.join(state_dir, "cert.pem")
    store = os.path.join(state_dir, "truststore.p12")
    names = ",".join("DNS:" + host for host in PLATFORMS)
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", cert,
                    "-days", "30", "-subj", "/CN=assistant time stand-in", "-addext", "subjectAltName=" + names],
                   check=True, capture_output=True)
    if os.path.exists(store):
        os.remove(store)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "time-stand-in", "-file", cert,
                    "-keystore", store, "-storetype", "PKCS12", "-storepass", TRUST_PASSWORD],
                   check=True, capture_output=True)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    return context, store


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the app's API server and the platforms' time servers")
    parser.add_argument("port", type=int)
    parser.add_argument("--skew", action="append", default=[], metavar="PLATFORM=MS",
                        help="ms added to one platform's clock; platforms: " + ", ".join(sorted({p[0] for p in PLATFORMS.values()})))
    parser.add_argument("--state", default=os.path.join(HERE, "run"), help="folder for sms.txt and the certificate")
    args = parser.parse_args()
    skews = {}
    for item in args.skew:
        name, _, ms = item.partition("=")
        skews[name] = int(ms)
    os.makedirs(args.state, exist_ok=True)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    server.api, server.skews = Api(args.state), skews
    server.tls, store = make_certificate(args.state)
    print("listening on 127.0.0.1:%d; point the app's JVM at it with:" % args.port, flush=True)
    print("  -Dapp.apiHost=http://127.0.0.1:%d/ -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=%d"
          " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=%d -Djavax.net.ssl.trustStore=%s"
          " -Djavax.net.ssl.trustStorePassword=%s" % (args.port, args.port, args.port, store, TRUST_PASSWORD), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
