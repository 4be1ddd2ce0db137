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


# --- class attendance (class.php, students.php, db_insert.php) ---


# --- bus and hostel (bus_students.php, bus_att.php, hostel_students.php, hostel_att.php, hostel_att_stay.php) ---


# --- assignments and tests (ass_master.php, ass_class_list.php, db_assignment_update.php, ass_create.php, assessmentlist.php, test_master.php) ---


# --- faculty report, advisory, marks (faculty_activity.php, faculty_activity_process.php, advisorlist.php, students_corner/marks.php) ---


# --- outpass (students_outpass.php, rfid_info.php, update_outpass.php, students_list.php) ---


# --- placement (placement.php, placement_att.php, placement_events.php, event_info.php, event_round_info.php, placement_result.php) ---

import datetime


def incharge_events(staff_id):
    """The placement events of a staff who is placement in-charge, oldest first."""
    staff = find("staff", staff_id=staff_id)
    if staff is None or staff["placement_incharge"] != "Y":
        return []
    return sorted((e for e in DATA["placement_events"] if e["staff_id"] == str(staff_id)), key=lambda e: e["event_date"])


def staff_event(req):
    return next((e for e in incharge_events(req.get("staff_id")) if e["event_id"] == str(req.get("event_id"))), None)


def event_head(event):
    return {k: event[k] for k in ("event_id", "event_name", "event_type", "event_date")}


def event_students(event):
    return [s for s in DATA["students"] if s["student_id"] in event["student_ids"]]


@endpoint("placement.php")
def placement(req):
    """The staff's latest event held by today, with its registered students; "" when there is none."""
    today = datetime.date.today().isoformat()
    held = [e for e in incharge_events(req.get("staff_id")) if e["event_date"] <= today]
    if not held:
        return ""
    out = event_head(held[-1])
    out["student"] = [{k: s[k] for k in ("student_id", "student_name", "applicationnumber", "annauniv_regno", "rollno")}
                      for s in event_students(held[-1])]
    return out


def checked_rows(req, status_key, statuses, rounds=False):
    """The rows of a submission when each names an event of its staff, a registered student, a known
    status and (for round results) one of the event's rounds; None otherwise."""
    rows = req.get("data")
    if not isinstance(rows, list) or not rows:
        return None
    for row in rows:
        event = staff_event(row)
        if event is None or str(row.get("stud_id")) not in event["student_ids"] or row.get(status_key) not in statuses:
            return None
        if rounds and str(row.get("round_no")) not in [str(n) for n in range(1, len(event["rounds"]) + 1)]:
            return None
        row["event"] = event
    return rows


def store(table, keys, **values):
    """Adds a record, replacing the one with the same values at the given keys."""
    DATA[table] = [r for r in DATA[table] if any(r[k] != values[k] for k in keys)]
    DATA[table].append(values)


@endpoint("placement_att.php")
def placement_att(req):
    rows = checked_rows(req, "att_status", ("1", "2"))
    if rows is None:
        return "fail"
    for row in rows:
        store("placement_attendance", ("event_id", "student_id"), event_id=row["event"]["event_id"],
              student_id=str(row["stud_id"]), staff_id=str(row["staff_id"]), att_status=row["att_status"])
    return "success"


@endpoint("placement_events.php")
def placement_events(req):
    """Compact JSON: the app compares an empty list with the text {"EVENTS":[]}."""
    return json.dumps({"EVENTS": [event_head(e) for e in incharge_events(req.get("staff_id"))]}, separators=(",", ":"))


@endpoint("event_info.php")
def event_info(req):
    event = staff_event(req)
    if event is None:
        return ""
    out = event_head(event)
    out["round_nos"] = str(len(event["rounds"]))
    out["round_val"] = ",".join(event["rounds"])
    return out


@endpoint("event_round_info.php")
def event_round_info(req):
    """Round 1: the registered students not marked absent at the event; round n: those who cleared round n-1."""
    event = staff_event(req)
    round_no = int(req["round_no"]) if str(req.get("round_no")).isdigit() else 0
    if event is None or not 1 <= round_no <= len(event["rounds"]):
        return {"status": "-1", "message": "No such round"}
    students = event_students(event)
    if round_no == 1:
        absent = {a["student_id"] for a in DATA["placement_attendance"]
                  if a["event_id"] == event["event_id"] and a["att_status"] == "2"}
        students = [s for s in students if s["student_id"] not in absent]
    else:
        before = [r for r in DATA["placement_results"] if r["event_id"] == event["event_id"] and r["round_no"] == str(round_no - 1)]
        if not before:
            return {"status": "-1", "message": "Results of round %d are not updated yet" % (round_no - 1)}
        cleared = {r["student_id"] for r in before if r["round_status"] == "C"}
        students = [s for s in students if s["student_id"] in cleared]
    if not students:
        return {"status": "-1", "message": "No students for this round"}
    return {"status": "1", "message": "", "student_details": [
        {"student_id": s["student_id"], "name": s["student_name"], "appl_numb": s["applicationnumber"],
         "annauniv_regno": s["annauniv_regno"]} for s in students]}


@endpoint("placement_result.php")
def placement_result(req):
    rows = checked_rows(req, "round_status", ("C", "NC"), rounds=True)
    if rows is None:
        return "fail"
    for row in rows:
        store("placement_results", ("event_id", "student_id", "round_no"), event_id=row["event"]["event_id"],
              student_id=str(row["stud_id"]), round_no=str(row["round_no"]), staff_id=str(row["staff_id"]),
              round_status=row["round_status"])
    return "success"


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
