#!/usr/bin/env python3
"""Working replacement of the college's backend, which can't be had here (a stand-in, see README).

Serves HTTPS on 127.0.0.1:443 for every host name the app calls (stubs/hosts maps them here, and
stubs/server.crt covers them). The app POSTs JSON to /app_service/<name>.php; each endpoint below
does that endpoint's work on the data loaded from data.json, which then lives in memory while the
server runs, so a later read sees what an earlier request wrote. Replies are the bodies that the
app's own code parses. GET /photos/<name> serves a plain placeholder photo.

    python3 stubs/server/server.py [port]
"""
import datetime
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
    return {"tickets": tickets}


@endpoint("students_corner/add_support.php")
def add_support(req):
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


def attendance_date(text):
    """A date as the app sends it ("" for today, yyyy-MM-dd, or d-M-yyyy from a date picker) as yyyy-MM-dd, or None."""
    if not text:
        return datetime.date.today().isoformat()
    for pattern in ("%Y-%m-%d", "%d-%m-%Y"):
        try:
            return datetime.datetime.strptime(str(text), pattern).date().isoformat()
        except ValueError:
            pass
    return None


def keep(table, records, *key):
    """Stores the records in DATA[table], each replacing an earlier one with the same key fields."""
    marked = {tuple(r[k] for k in key) for r in records}
    DATA[table] = [r for r in DATA[table] if tuple(r[k] for k in key) not in marked] + records


def hostel_of(staff):
    """The hostel ("boys"/"girls") whose attendance the staff takes: a duty of the data file, else the one they are in charge of."""
    return (find("staff_duties", staff_id=staff["staff_id"]) or {}).get("hostel_type", staff["hostel_incharge"])


@endpoint("class.php")
def staff_classes(req):
    """The staff's subjects as parallel comma-separated lists; subject_type "1" for a lab taken by batches, else "0"."""
    staff = find("staff", staff_id=req.get("uid"))
    if staff is None:
        return {"staff_details": []}
    subjects = [s for s in DATA["subjects"] if s["staff_id"] == staff["staff_id"]]
    return {"staff_details": [{
        "class_name": ",".join(find("classes", class_id=s["class_id"])["class_name"] for s in subjects),
        "subject_name": ",".join(s["subject_name"] for s in subjects),
        "subject_type": ",".join("1" if s["paper_type"] == "Practical" else "0" for s in subjects),
        "class_id": ",".join(s["class_id"] for s in subjects),
        "subject_id": ",".join(s["subject_id"] for s in subjects),
        "bus_no": (find("staff_duties", staff_id=staff["staff_id"]) or {}).get("bus_no", ""),
        "hostel_type": hostel_of(staff)}]}


CLASS_STUDENT_FIELDS = ("student_id", "student_name", "applicationnumber", "annauniv_regno", "rollno", "classid", "batch", "gender")
CLASS_SUBJECT_FIELDS = ("subject_id", "subject_name", "subject_code", "paper_type", "subject_credit", "regulation")


@endpoint("students.php")
def class_students(req):
    """The class's (batch's) students with their marks for the date and hour, the class timetable and subjects."""
    class_id, batch, date = str(req.get("class_id")), str(req.get("batch", "0")), attendance_date(req.get("date"))
    students = [s for s in DATA["students"] if s["classid"] == class_id and batch in ("0", s["batch"])]
    if not students or date is None:
        return {"student": []}
    marks = {r["stud_id"]: r["stud_status"] for r in DATA["class_attendance"]
             if r["class_date"] == date and r["class_hour"] == str(req.get("hour") or 1)}  # no hour: the book's first
    hours = []
    for subject_id in (find("timetable", class_id=class_id) or {"hours": []})["hours"]:
        subject = find("subjects", subject_id=subject_id)
        hours.append({"subject_id": subject_id, "subject_name": subject["subject_name"], "staff_id": subject["staff_id"],
                      "staff_name": find("staff", staff_id=subject["staff_id"])["staff_name"], "type": subject["paper_type"]})
    student = []
    for s in students:
        record = {k: s[k] for k in CLASS_STUDENT_FIELDS}
        record.update(stud_status=marks.get(s["student_id"], "1"), roll_out_reason="", fees_due="0", roll_out_allowed="Y")
        student.append(record)
    return {"class_hour": str(len(hours)), "hour": hours, "student": student,
            "subjects": [{k: s[k] for k in CLASS_SUBJECT_FIELDS} for s in DATA["subjects"] if s["class_id"] == class_id]}


@endpoint("db_insert.php")
def store_class_attendance(req):
    """Stores one mark ("1" present, "0" absent) per student for the class date and hour, replacing an earlier one."""
    rows = req.get("data")
    if not isinstance(rows, list) or not rows:
        return "fail"
    records = []
    for r in rows:
        date, hour = attendance_date(r.get("class_date")), str(r.get("class_hour"))
        if (date is None or not hour.isdigit() or hour == "0" or r.get("stud_status") not in ("0", "1")
                or find("students", student_id=r.get("stud_id"), classid=r.get("class_id")) is None
                or find("staff", staff_id=r.get("staff_id")) is None):
            return "fail"
        records.append({"stud_id": r["stud_id"], "class_id": r["class_id"], "class_date": date, "class_hour": hour,
                        "batch_id": r.get("batch_id"), "sub_id": r.get("select_sub_id") or r.get("sub_id"),
                        "staff_id": r["staff_id"], "stud_status": r["stud_status"]})
    keep("class_attendance", records, "stud_id", "class_date", "class_hour")
    return "Success"


# --- bus and hostel (bus_students.php, bus_att.php, hostel_students.php, hostel_att.php, hostel_att_stay.php) ---

def roll(student, **extra):
    """A student as the bus and hostel lists give one, with the class name."""
    record = {k: student[k] for k in CLASS_STUDENT_FIELDS}
    record["class_name"] = find("classes", class_id=student["classid"])["class_name"]
    record.update(extra)
    return record


@endpoint("bus_students.php")
def bus_students(req):
    """The bus's students and staff, with what was marked for the bus today."""
    bus = find("buses", bus_no=req.get("bus_no"))
    if bus is None:
        return {"student": [], "staff": []}
    today = datetime.date.today().isoformat()
    return {"student": [roll(find("students", student_id=i)) for i in bus["students"]],
            "staff": [{"staff_id": i, "staff_name": find("staff", staff_id=i)["staff_name"]} for i in bus["staff"]],
            "attendance": [r for r in DATA["bus_attendance"] if r["bus_no"] == bus["bus_no"] and r["bus_att_date"] == today]}


@endpoint("bus_att.php")
def store_bus_attendance(req):
    """Stores the marks ("1"/"0") of the bus's students and staff for the date and mode (P pickup, D drop), with the location."""
    rows = req.get("data")
    if not isinstance(rows, list) or not rows:
        return "fail"
    records = []
    for r in rows:
        bus = find("buses", bus_no=r.get("bus_no")) or {}
        riders = {"student": bus.get("students", ()), "staff": bus.get("staff", ())}.get(r.get("type"), ())
        try:
            float(r.get("latitude")), float(r.get("longitude"))
        except (TypeError, ValueError):
            return "fail"
        date = attendance_date(r.get("bus_att_date"))
        if (r.get("stud_id") not in riders or r.get("bus_att_status") not in ("0", "1") or r.get("bus_mode") not in ("P", "D")
                or date is None or find("staff", staff_id=r.get("staff_id")) is None):
            return "fail"
        records.append({k: r.get(k) for k in ("bus_no", "bus_mode", "type", "stud_id", "bus_att_status", "staff_id",
                                              "latitude", "longitude", "time")})
        records[-1]["bus_att_date"] = date
    keep("bus_attendance", records, "bus_no", "bus_att_date", "bus_mode", "type", "stud_id")
    return "Success"


@endpoint("hostel_students.php")
def hostel_students(req):
    """The students of the hostel and year, with today's regular and stay in/out marks."""
    stays = [h for h in DATA["hostel_students"] if h["hostel_type"] == req.get("hostel_type") and h["year"] == str(req.get("year"))]
    if not stays:
        return {"student": []}
    ids, today = [h["student_id"] for h in stays], datetime.date.today().isoformat()
    return {"student": [roll(find("students", student_id=h["student_id"]), hostel_room_no=h["hostel_room_no"]) for h in stays],
            "attendance": [r for r in DATA["hostel_attendance"] if r["stud_id"] in ids and r["date"] == today],
            "stay": [r for r in DATA["hostel_stay"] if r["stud_id"] in ids and r["date"] == today]}


def store_hostel(req, table):
    """Stores one mark per hostel student for the date (the app sends it under the bus_att_ keys); only the
    staff taking that hostel's attendance may mark its students."""
    rows = req.get("data")
    if not isinstance(rows, list) or not rows:
        return "fail"
    records = []
    for r in rows:
        stay, staff = find("hostel_students", student_id=r.get("stud_id")), find("staff", staff_id=r.get("staff_id"))
        date = attendance_date(r.get("bus_att_date"))
        if (stay is None or staff is None or date is None or hostel_of(staff) != stay["hostel_type"]
                or r.get("bus_att_status") not in ("0", "1")):
            return "fail"
        records.append({"stud_id": r["stud_id"], "date": date, "status": r["bus_att_status"], "staff_id": r["staff_id"]})
    keep(table, records, "stud_id", "date")
    return "Success"


@endpoint("hostel_att.php")
def store_hostel_attendance(req):
    """Regular hostel attendance: "1" present, "0" absent."""
    return store_hostel(req, "hostel_attendance")


@endpoint("hostel_att_stay.php")
def store_hostel_stay(req):
    """Stay in/out: "1" out, "0" in."""
    return store_hostel(req, "hostel_stay")



# --- assignments and tests (ass_master.php, ass_class_list.php, db_assignment_update.php, ass_create.php, assessmentlist.php, test_master.php) ---

STATUSES = ("C", "I", "A", "W", "P", "F")  # assignment: complete/incomplete/absent/waived; test: pass/fail/absent


def teaches(req):
    return find("subjects", subject_id=req.get("sub_id"), class_id=req.get("class_id"), staff_id=req.get("staff_id"))


def topic_rows(staff_id, keep):
    rows = [dict(t, sub_name=find("subjects", subject_id=t["sub_id"])["subject_name"],
                 class_name=find("classes", class_id=t["class_id"])["class_name"])
            for t in DATA["assignment_topics"] if t["staff_id"] == str(staff_id) and keep(t)]
    return {"assignment_topics": rows}


@endpoint("ass_master.php")
def ass_master(req):
    return topic_rows(req.get("staff_id"), lambda t: t["ass_topic"])


@endpoint("test_master.php")
def test_master(req):
    return topic_rows(req.get("staff_id"), lambda t: t["test_topic"])


@endpoint("assessmentlist.php")
def assessment_list(req):
    return topic_rows(req.get("uid"), lambda t: True)


def is_test(result):
    """A test's result: the test book sends ass_times "-1", the assignment book the student's times."""
    return str(result.get("ass_times")) == "-1"


@endpoint("ass_class_list.php")
def ass_class_list(req):
    """The class's students for the staff's subject; with each, how many assignments of the subject
    the student completed ("times"), and what is stored for the topic given that day: the assignment's
    status and mark (else the test's), and the test's as test_status and test_mark."""
    if teaches(req) is None:
        return {"student": []}
    topics = [t["topic_id"] for t in DATA["assignment_topics"]
              if (t["staff_id"], t["class_id"], t["sub_id"]) == (req["staff_id"], req["class_id"], req["sub_id"])
              and t["ass_date"].split(" ")[0] == req.get("ass_date")]
    students = []
    for s in sorted((s for s in DATA["students"] if s["classid"] == req["class_id"]), key=lambda s: s["annauniv_regno"]):
        results = [r for r in DATA["assignment_results"] if r["stud_id"] == s["student_id"] and r["sub_id"] == req["sub_id"]]
        day = [r for r in results if topics and r["topic_id"] == topics[-1]]
        test = [r for r in day if is_test(r)] or [{"stud_status": "", "stud_mark": ""}]
        stored = [r for r in day if not is_test(r)] or test
        students.append(dict({k: s[k] for k in ("student_id", "student_name", "applicationnumber", "annauniv_regno",
                                                "rollno", "classid")},
                             times=str(sum(r["stud_status"] == "C" and not is_test(r) for r in results)),
                             stud_status=stored[0]["stud_status"], stud_mark=stored[0]["stud_mark"],
                             test_status=test[0]["stud_status"], test_mark=test[0]["stud_mark"]))
    return {"student": students}


@endpoint("db_assignment_update.php")
def db_assignment_update(req):
    """Stores each student's status (and test mark) for a topic of the staff: all rows or none. A topic's
    test results and assignment results are kept apart, each replacing only an earlier one of its kind."""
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
                                      if (old["topic_id"], old["stud_id"], is_test(old)) != (r["topic_id"], r["stud_id"], is_test(r))]
        DATA["assignment_results"].append({k: str(r.get(k, "")) for k in (
            "topic_id", "stud_id", "sub_id", "class_id", "staff_id", "stud_status", "stud_mark", "ass_times",
            "ass_date", "ass_creation_date", "stud_appln_no")})
    return "success"


@endpoint("ass_create.php")
def ass_create(req):
    """A new topic of the staff's subject: an assignment (topic, submission date), a test (topic, test
    date) or both; created today."""
    pairs = [(str(req.get(t, "")).strip(), str(req.get(d, "")).strip())
             for t, d in (("ass_topic", "ass_submission_date"), ("test_topic", "test_date"))]
    if (teaches(req) is None or not (pairs[0][0] or pairs[1][0])
            or any((topic or date) and not (topic and date and attendance_date(date)) for topic, date in pairs)):
        return "fail"
    DATA["assignment_topics"].append({
        "topic_id": str(max([int(t["topic_id"]) for t in DATA["assignment_topics"]] + [0]) + 1),
        "staff_id": req["staff_id"], "class_id": req["class_id"], "sub_id": req["sub_id"],
        "unit_no": str(req.get("unit_no", "")), "ass_topic": pairs[0][0], "ass_submission_date": pairs[0][1],
        "test_topic": pairs[1][0], "test_date": pairs[1][1],
        "ass_date": datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")})
    return "success"


# --- faculty report, advisory, marks (faculty_activity.php, faculty_activity_process.php, advisorlist.php, students_corner/marks.php) ---

REPORT_KEYS = (["hour%d" % h for h in range(1, 11)] + ["hour%d_desc" % h for h in range(1, 11)]
               + ["morning_duty", "pre_lunch", "lunch", "post_lunch", "hostel_duty"])
DUTIES = ("morning_duty", "pre_lunch", "lunch", "post_lunch", "hostel_duty")


@endpoint("faculty_activity.php")
def faculty_activity(req):
    """The report of staff uid for date, with the staff's class hours a day (hour10 is the stay-back);
    before one is stored its fields are null."""
    if find("staff", staff_id=req.get("uid")) is None or not req.get("date"):
        return "fail"
    hours = find("faculty_hours", staff_id=req["uid"])
    report = find("faculty_reports", staff_id=req["uid"], activity_date=req["date"]) or dict.fromkeys(REPORT_KEYS)
    out = {"staff_id": req["uid"], "activity_date": req["date"], "class_hour": hours and hours["class_hour"]}
    out.update((k, report[k]) for k in REPORT_KEYS)
    return out


@endpoint("faculty_activity_process.php")
def faculty_activity_process(req):
    """Stores {"Faculty":[report]} as the staff's report of its date (a later one replaces it)."""
    try:
        sent = req["Faculty"][0]
    except (KeyError, IndexError, TypeError):
        return "fail"
    staff_id, date = sent.get("staff_id"), sent.get("date")
    if find("staff", staff_id=staff_id) is None or not date or not all(sent.get("desc_hour_%d" % h) for h in range(1, 9)):
        return "fail"
    report = {"staff_id": staff_id, "activity_date": date}
    for h in range(1, 10):
        report["hour%d" % h] = sent.get("desc_hour_%d" % h) or None
        report["hour%d_desc" % h] = sent.get("report_hour_%d" % h) or None
    report["hour10"] = sent.get("desc_stayback") or None
    report["hour10_desc"] = sent.get("report_stayback") or None
    for k in DUTIES:
        report[k] = "1" if sent.get(k) == "1" else "0"
    DATA["faculty_reports"] = [r for r in DATA["faculty_reports"]
                               if (r["staff_id"], r["activity_date"]) != (staff_id, date)] + [report]
    return "Success"


STUDENT_KEYS = ("student_id", "student_name", "applicationnumber", "annauniv_regno", "rollno", "classid", "gender")


@endpoint("advisorlist.php")
def advisor_list(req):
    advised = [a["student_id"] for a in DATA["advisors"] if a["staff_id"] == str(req.get("staff_id"))]
    return {"student": [{k: s[k] for k in STUDENT_KEYS} for s in DATA["students"] if s["student_id"] in advised]}


@endpoint("students_corner/marks.php")
def marks(req):
    """A student's marks in one exam, a row per subject: "null" for an unknown student, exam of
    another class or app type; [] when no marks are entered."""
    student = find("students", student_id=req.get("student_id"))
    exam = find("exams", exam_id=req.get("exam_id"))
    if student is None or exam is None or exam["class_id"] != student["classid"] \
            or req.get("app_type") not in ("staff", "student"):
        return "null"
    rows = []
    for m in DATA["marks"]:
        if m["student_id"] == student["student_id"] and m["exam_id"] == exam["exam_id"]:
            sub = find("subjects", subject_id=m["subject_id"])
            rows.append({"subject_id": sub["subject_id"], "subject_name": sub["subject_name"],
                         "subject_type": sub["paper_type"], "mark": m["mark"], "subject_reg": sub["regulation"]})
    return rows



# --- outpass (students_outpass.php, rfid_info.php, update_outpass.php, students_list.php) ---

# A pass is pending its student's going out, then coming back; an update moves it on one stage.
# update_status "1": the staff may update it now; "0": not yet (the list shows it read-only).
OUTPASS_NEXT = {"Out": "In", "In": "Closed"}
NO_OUTPASS = {"issued_details": "", "status": "", "update_status": "", "ticket_id": ""}


def open_outpass(student_id):
    for ticket in DATA["outpasses"]:
        if ticket["student_id"] == student_id and ticket["status"] in OUTPASS_NEXT:
            return ticket
    return NO_OUTPASS


def student_photo(student):
    return photo_url("student_" + student["student_id"])


@endpoint("students_outpass.php")
def students_outpass(req):
    """The outpass book: the class's students (or the one application number searched), each with
    the pass still open, or empty pass fields."""
    class_id, app_no = str(req.get("class_id") or ""), str(req.get("app_no") or "")
    rows = []
    if not req.get("user_type") or not (class_id or app_no):
        return {"student": rows}
    for s in DATA["students"]:
        if (class_id and s["classid"] != class_id) or (app_no and s["applicationnumber"] != app_no):
            continue
        ticket = open_outpass(s["student_id"])
        row = {k: s[k] for k in ("student_id", "student_name", "applicationnumber", "annauniv_regno")}
        row["photo_url"] = student_photo(s)
        row.update({k: ticket[k] for k in NO_OUTPASS})
        rows.append(row)
    return {"student": rows}


@endpoint("rfid_info.php")
def rfid_info(req):
    student = find("students", student_id=req.get("student_id"))
    if student is None:
        return "null"
    return dict(student, photo_url=student_photo(student))


@endpoint("update_outpass.php")
def update_outpass(req):
    """Moves an open pass on one stage; the status sent must be the pass's current one."""
    ticket = find("outpasses", ticket_id=req.get("ticket_id"))
    if ticket is None or ticket["update_status"] != "1" or ticket["status"] != req.get("status") \
            or ticket["status"] not in OUTPASS_NEXT:
        return "fail"
    ticket["status"] = OUTPASS_NEXT[ticket["status"]]
    return "Success"


@endpoint("students_list.php")
def students_list(req):
    """The students of the staff's classes (class_id: one id or a comma-separated list)."""
    classes = str(req.get("class_id") or "").split(",")
    rows = []
    for s in DATA["students"]:
        if s["classid"] in classes:
            row = {k: s[k] for k in ("student_id", "student_name", "applicationnumber", "annauniv_regno",
                                     "rollno", "classid", "gender")}
            row.update(roll_out_reason=s.get("roll_out_reason", ""), hostel_room_no=s.get("hostel_room_no", ""),
                       photo_url=student_photo(s))
            rows.append(row)
    return {"student": rows}



# --- placement (placement.php, placement_att.php, placement_events.php, event_info.php, event_round_info.php, placement_result.php) ---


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


@endpoint("placement_att.php")
def placement_att(req):
    rows = checked_rows(req, "att_status", ("1", "2"))
    if rows is None:
        return "fail"
    for row in rows:
        keep("placement_attendance", [{"event_id": row["event"]["event_id"], "student_id": str(row["stud_id"]),
              "staff_id": str(row["staff_id"]), "att_status": row["att_status"]}], "event_id", "student_id")
    return "success"


@endpoint("placement_events.php")
def placement_events(req):
    return {"EVENTS": [event_head(e) for e in incharge_events(req.get("staff_id"))]}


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
        keep("placement_results", [{"event_id": row["event"]["event_id"], "student_id": str(row["stud_id"]),
              "round_no": str(row["round_no"]), "staff_id": str(row["staff_id"]),
              "round_status": row["round_status"]}], "event_id", "student_id", "round_no")
    return "success"


# --- fines (fineprocess.php) ---


@endpoint("fineprocess.php")
def fineprocess(req):
    """An on-spot fine, typed or scanned: the student by application number, the fining staff
    (user_id), a whole amount in rupees, the day (yyyy-MM-dd) and one of the app's discipline
    categories. Stored, then "Success"; "fail" (the value the app checks) for anything else."""
    student = find("students", applicationnumber=str(req.get("app_no", "")).strip())
    staff = find("staff", staff_id=req.get("user_id"))
    amount = str(req.get("amount", "")).strip()
    try:
        date = datetime.date.fromisoformat(str(req.get("date"))).isoformat()
    except ValueError:
        return "fail"
    if student is None or staff is None or not amount.isdigit() or int(amount) == 0 \
            or req.get("category") not in DATA["fine_categories"]:
        return "fail"
    DATA["fines"].append({"fine_id": str(len(DATA["fines"]) + 1), "student_id": student["student_id"],
                          "staff_id": staff["staff_id"], "amount": amount, "date": date,
                          "category": req["category"]})
    return "Success"


@endpoint("fines")
def fines(req):
    """Read-back of the stored fines of one student by application number (no screen of the app
    lists fines; the tests read them here)."""
    student = find("students", applicationnumber=req.get("app_no"))
    return [f for f in DATA["fines"] if student and f["student_id"] == student["student_id"]]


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
        # compact, as the app compares empty lists with texts such as {"student":[]}
        body = out if isinstance(out, str) else json.dumps(out, separators=(",", ":"))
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
