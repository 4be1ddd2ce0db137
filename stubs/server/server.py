#!/usr/bin/env python3
"""Working replacement of the college's backend, which can't be had here (a stand-in, see README).

Serves HTTPS on 127.0.0.1:443 for every host name the app calls (stubs/hosts maps them here, and
stubs/server.crt covers them). The app POSTs JSON to /app_service/<name>.php; each endpoint below
does that endpoint's work on the data loaded from data.json, which then lives in memory while the
server runs, so a later read sees what an earlier request wrote. Replies are the bodies that the
app's own code parses. GET /photos/<name> serves a plain placeholder photo.

    python3 stubs/server/server.py [port]
"""
import json
import os
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
STUBS = os.path.dirname(HERE)

with open(os.path.join(HERE, "data.json")) as f:
    DATA = json.load(f)

ENDPOINTS = {}
LOCK = threading.Lock()


def endpoint(name):
    def register(fn):
        ENDPOINTS[name] = fn
        return fn
    return register


def photo_url(name):
    return "https://app.college.example/photos/" + name + ".png"


def find(table, **match):
    """The first record of DATA[table] whose fields equal every given value, or None."""
    for row in DATA[table]:
        if all(str(row.get(k)) == str(v) for k, v in match.items()):
            return row
    return None


# --- sign-in (login_test.php, verify_device.php, otp_success.php) ---

STAFF_FIELDS = ("staff_id", "staff_name", "dept_name", "staff_designation", "staff_mobile",
                "staff_email", "user_type", "placement_incharge", "hostel_incharge", "class_id_hod",
                "class_name_hod", "classes_id", "classes", "old_attendance")


def staff_record(staff, device):
    record = {k: staff[k] for k in STAFF_FIELDS}
    record["photo_url"] = photo_url("staff_" + staff["staff_id"])
    record["device_verified"] = "Y" if staff["device"] and staff["device"] == device else "N"
    for i, address in enumerate(DATA["priority"], 1):
        record["priority%d" % i] = address
    return record


def refused(code):
    """A failed sign-in: the app reads every field of the record, so all are there, but empty."""
    record = dict.fromkeys(STAFF_FIELDS + ("photo_url", "device_verified", "priority1", "priority2", "priority3"), "")
    record["staff_id"] = code
    return record


def version(text):
    return [int(p) for p in str(text).split(".") if p.isdigit()]


@endpoint("login_test.php")
def login(req):
    staff = find("staff", u_name=req.get("u_name"), u_pass=req.get("u_pass"))
    if staff is None:
        return refused("0")
    if version(req.get("version", "0")) < version(DATA["app_version"]):
        return refused("-1")
    device = req.get("imei_1")
    if staff["device"] and staff["device"] != device:
        return refused("-2")
    return staff_record(staff, device)


@endpoint("verify_device.php")
def verify_device(req):
    staff = find("staff", staff_id=req.get("staff_id"))
    if staff is None or not req.get("imei") or staff["device"] not in ("", req["imei"]):
        return "fail"
    staff["device"] = req["imei"]
    staff["device_name"] = req.get("device_name", "")
    return "Success"


@endpoint("otp_success.php")
def otp_success(req):
    staff = find("staff", u_name=req.get("u_name"), u_pass=req.get("u_pass"))
    if staff is None or staff["otp"] != req.get("u_otp"):
        return refused("0")
    return staff_record(staff, staff["device"])


# --- dashboard and account (change_pass.php, students_corner/support.php, students_corner/add_support.php) ---

@endpoint("change_pass.php")
def change_pass(req):
    staff = find("staff", staff_id=req.get("staff_id"))
    if staff is None or not req.get("u_pass"):
        return "fail"
    staff["u_pass"] = req["u_pass"]
    return "Success"


TICKET_FIELDS = ("ticket_id", "issue_type", "ticket_date", "description", "status", "ticket_no")


@endpoint("students_corner/support.php")
def support(req):
    tickets = [{k: t[k] for k in TICKET_FIELDS} for t in DATA["support_tickets"]
               if t["student_id"] == req.get("staff_id") and t["app_type"] == req.get("app_type")]
    # the app compares an empty list with the exact text {"tickets":[]}
    return json.dumps({"tickets": tickets}, separators=(",", ":"))


@endpoint("students_corner/add_support.php")
def add_support(req):
    import datetime
    who = req.get("student_id")
    known = find("staff", staff_id=who) or find("students", student_id=who)
    if known is None or not req.get("issue_type") or not req.get("description"):
        return "fail"
    number = len(DATA["support_tickets"]) + 1
    DATA["support_tickets"].append({
        "ticket_id": str(number), "ticket_no": "TK%04d" % number, "student_id": who,
        "class_id": req.get("class_id") or "", "app_type": req.get("app_type") or "",
        "issue_type": req["issue_type"], "description": req["description"],
        "ticket_date": datetime.date.today().isoformat(), "status": "Open"})
    return "Success"


# --- class attendance (class.php, students.php, db_insert.php) ---


# --- bus and hostel (bus_students.php, bus_att.php, hostel_students.php, hostel_att.php, hostel_att_stay.php) ---


# --- assignments and tests (ass_master.php, ass_class_list.php, db_assignment_update.php, ass_create.php, assessmentlist.php, test_master.php) ---


# --- faculty report, advisory, marks (faculty_activity.php, faculty_activity_process.php, advisorlist.php, students_corner/marks.php) ---


# --- outpass (students_outpass.php, rfid_info.php, update_outpass.php, students_list.php) ---


# --- placement (placement.php, placement_att.php, placement_events.php, event_info.php, event_round_info.php, placement_result.php) ---


# --- fines (fineprocess.php) ---


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"

    def reply(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path.startswith("/photos/"):
            with open(os.path.join(HERE, "photo.png"), "rb") as f:
                self.reply(200, f.read(), "image/png")
        else:
            self.reply(404, b"", "text/plain")

    def do_POST(self):
        name = self.path.split("?")[0].split("/app_service/", 1)[-1]
        fn = ENDPOINTS.get(name)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if fn is None:
            self.reply(404, b"", "text/plain")
            return
        try:
            req = json.loads(raw.decode("utf-8") or "{}")
        except ValueError:
            req = {}
        with LOCK:
            out = fn(req)
        body = out if isinstance(out, str) else json.dumps(out)
        self.reply(200, body.encode("utf-8"), "text/html; charset=utf-8")

    def log_message(self, fmt, *args):
        if os.environ.get("BACKEND_LOG"):
            sys.stderr.write("backend: " + fmt % args + "\n")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 443
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(STUBS, "server.crt"), os.path.join(STUBS, "server.key"))
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("backend listening on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
