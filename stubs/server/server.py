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

import datetime

STATUSES = ("C", "I", "A", "W", "P", "F")  # assignment: complete/incomplete/absent/waived; test: pass/fail/absent


def compact(reply):
    """The app compares empty lists with the exact text {"...":[]}, so replies carry no spaces."""
    return json.dumps(reply, separators=(",", ":"))


def teaches(req):
    return find("subjects", subject_id=req.get("sub_id"), class_id=req.get("class_id"), staff_id=req.get("staff_id"))


def topic_rows(staff_id, keep):
    rows = [dict(t, sub_name=find("subjects", subject_id=t["sub_id"])["subject_name"],
                 class_name=find("classes", class_id=t["class_id"])["class_name"])
            for t in DATA["assignment_topics"] if t["staff_id"] == str(staff_id) and keep(t)]
    return compact({"assignment_topics": rows})


@endpoint("ass_master.php")
def ass_master(req):
    return topic_rows(req.get("staff_id"), lambda t: t["ass_topic"])


@endpoint("test_master.php")
def test_master(req):
    return topic_rows(req.get("staff_id"), lambda t: t["test_topic"])


@endpoint("assessmentlist.php")
def assessment_list(req):
    return topic_rows(req.get("uid"), lambda t: True)


@endpoint("ass_class_list.php")
def ass_class_list(req):
    """The class's students for the staff's subject; with each, how many assignments of the subject
    the student completed ("times"), and what is stored for the topic given that day."""
    if teaches(req) is None:
        return compact({"student": []})
    topics = [t["topic_id"] for t in DATA["assignment_topics"]
              if (t["staff_id"], t["class_id"], t["sub_id"]) == (req["staff_id"], req["class_id"], req["sub_id"])
              and t["ass_date"].split(" ")[0] == req.get("ass_date")]
    students = []
    for s in sorted((s for s in DATA["students"] if s["classid"] == req["class_id"]), key=lambda s: s["annauniv_regno"]):
        results = [r for r in DATA["assignment_results"] if r["stud_id"] == s["student_id"] and r["sub_id"] == req["sub_id"]]
        stored = [r for r in results if topics and r["topic_id"] == topics[-1]] or [{"stud_status": "", "stud_mark": ""}]
        students.append(dict({k: s[k] for k in ("student_id", "student_name", "applicationnumber", "annauniv_regno",
                                                "rollno", "classid")},
                             times=str(sum(r["stud_status"] == "C" for r in results)),
                             stud_status=stored[0]["stud_status"], stud_mark=stored[0]["stud_mark"]))
    return compact({"student": students})


@endpoint("db_assignment_update.php")
def db_assignment_update(req):
    """Stores each student's status (and test mark) for a topic of the staff: all rows or none."""
    rows = req.get("data") or []
    for r in rows:
        topic = find("assignment_topics", topic_id=r.get("topic_id"), staff_id=r.get("staff_id"), sub_id=r.get("sub_id"))
        student = find("students", student_id=r.get("stud_id"))
        if topic is None or student is None or student["classid"] != topic["class_id"] or r.get("stud_status") not in STATUSES:
            return "fail"
    if not rows:
        return "fail"
    for r in rows:
        DATA["assignment_results"] = [old for old in DATA["assignment_results"]
                                      if (old["topic_id"], old["stud_id"]) != (r["topic_id"], r["stud_id"])]
        DATA["assignment_results"].append({k: str(r.get(k, "")) for k in (
            "topic_id", "stud_id", "sub_id", "class_id", "staff_id", "stud_status", "stud_mark", "ass_times",
            "ass_date", "ass_creation_date", "stud_appln_no")})
    return "success"


def valid_day(text):
    try:
        return datetime.date.fromisoformat(text) is not None
    except ValueError:
        return False


@endpoint("ass_create.php")
def ass_create(req):
    """A new topic of the staff's subject: an assignment (topic, submission date), a test (topic, test
    date) or both; created today."""
    pairs = [(str(req.get(t, "")).strip(), str(req.get(d, "")).strip())
             for t, d in (("ass_topic", "ass_submission_date"), ("test_topic", "test_date"))]
    if (teaches(req) is None or not (pairs[0][0] or pairs[1][0])
            or any((topic or date) and not (topic and valid_day(date)) for topic, date in pairs)):
        return "fail"
    DATA["assignment_topics"].append({
        "topic_id": str(max([int(t["topic_id"]) for t in DATA["assignment_topics"]] + [0]) + 1),
        "staff_id": req["staff_id"], "class_id": req["class_id"], "sub_id": req["sub_id"],
        "unit_no": str(req.get("unit_no", "")), "ass_topic": pairs[0][0], "ass_submission_date": pairs[0][1],
        "test_topic": pairs[1][0], "test_date": pairs[1][1],
        "ass_date": datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")})
    return "success"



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
