# Stand-in for the Galvavex app's backend (the LIS approval server), written from the app's own calls
# (each Constants endpoint, the fields its screen sends and reads) for local runs and tests.
# Python 3 standard library only.  Start:  python3 stubs/server/server.py [--port N] [--host H] [--public-base URL]
# It loads data.json beside it (dates relative to today), keeps every change in memory, serves documents/
# and the PDFs it generates under <base>files/, and prints OTPs to stdout in place of an SMS gateway.
#
# Defaults for order-line fields that data.json leaves out: OrderNo = the visit's OrderNo,
# OrderDetailNo = OrderListNo + 1000, OrderDeptNo = OrderNo * 10 + DepartmentNo, BarcodeNo = "B<enc>-<dept>",
# OrderTemplateresultNo = 0, text fields "", flags false.  ResultFlag is always computed from the result.

import argparse
import datetime as dt
import html
import json
import os
import random
import secrets
import sys
import threading
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DOC_DIR = os.path.join(HERE, "documents")
PENDING = ("ResultEntered", "ResultValidate", "Recalled")
LOCK_MINUTES = 15
OTP_MINUTES = 10

STATE = threading.RLock()      # one lock around every request: simple and fast enough
DB = {}                        # loaded data, see load()
RUNTIME = {"locks": {}, "otps": {}, "used_otps": {}, "tokens": {}, "actions": [], "pdfs": {}}
PUBLIC_BASE = None


class ApiError(Exception):
    def __init__(self, code, text):
        super().__init__(text)
        self.code, self.text = code, text


# ---------------------------------------------------------------- value helpers

def s(v):
    """Any value as the JSON string the app expects."""
    if v is None:
        return ""
    if isinstance(v, bool):
        return "true" if v else "false"
    if isinstance(v, float) and v.is_integer():
        return str(int(v))
    return str(v)


def to_int(v):
    if isinstance(v, bool):
        raise ValueError
    if isinstance(v, int):
        return v
    if isinstance(v, float) and v.is_integer():
        return int(v)
    try:
        return int(str(v).strip())
    except ValueError:
        f = float(str(v).strip())
        if not f.is_integer():
            raise
        return int(f)


def req_int(body, key):
    try:
        return to_int(body[key])
    except (KeyError, ValueError, TypeError):
        raise ApiError(400, "%s is required and must be a number" % key)


def opt_int(body, key, default=0):
    try:
        return to_int(body.get(key, default))
    except (ValueError, TypeError):
        return default


def flag(v):
    return v is True or (isinstance(v, str) and v.strip().lower() == "true")


def text(body, key):
    v = body.get(key, "")
    return "" if v is None else str(v)


def ok(message="", **data):
    return dict({"Status": "1", "Message": message}, **data)


def refuse(message, **data):
    return dict({"Status": "0", "Message": message}, **data)


def fnum(v):
    try:
        return float(str(v).strip())
    except (ValueError, TypeError):
        return None


def today():
    return dt.date.today()


# ---------------------------------------------------------------- data

def load(path):
    with open(path, encoding="utf-8") as f:
        raw = json.load(f)
    start = today()

    def when(item):
        hh, mm = (int(x) for x in item.get("Time", "09:00").split(":"))
        d = start + dt.timedelta(days=int(item.get("DayOffset", 0)))
        return dt.datetime(d.year, d.month, d.day, hh, mm)

    db = {"tenants": {t["TenantNo"]: t for t in raw["tenants"]},
          "users": {u["UserNo"]: dict(u) for u in raw["users"]},
          "departments": {d["DepartmentNo"]: d for d in raw["departments"]},
          "groups": {g["GroupsNo"]: g for g in raw["groups"]},
          "catalog": {c["ServiceNo"]: c for c in raw["services"]},
          "patients": {p["SubjectNo"]: p for p in raw["patients"]},
          "visits": {}, "documents": raw.get("documents", []), "chat": []}
    for v in raw["visits"]:
        v = dict(v)
        v["When"] = when(v)
        v["Lines"] = [make_line(db, v, ln) for ln in v["Lines"]]
        db["visits"][v["SubjectEncounterNo"]] = v
    for c in raw.get("chat", []):
        db["chat"].append({"CommunicationNo": c["CommunicationNo"], "TenantNo": c["TenantNo"],
                           "TenantBranchNo": c["TenantBranchNo"], "UserNo": c["UserNo"],
                           "Text": c["Text"], "When": when(c)})
    db["next_chat"] = max([c["CommunicationNo"] for c in db["chat"]] + [0]) + 1
    return db


def make_line(db, visit, ln):
    cat = db["catalog"][ln["ServiceNo"]]
    line = {k: v for k, v in cat.items() if k != "Components"}
    line.update({
        "OrderNo": visit["OrderNo"], "OrderDetailNo": ln["OrderListNo"] + 1000,
        "OrderDeptNo": visit["OrderNo"] * 10 + cat["DepartmentNo"],
        "BarcodeNo": "B%d-%d" % (visit["SubjectEncounterNo"], cat["DepartmentNo"]),
        "OrderTemplateresultNo": 0, "SubjectEncounterNo": visit["SubjectEncounterNo"],
    })
    for k in ("DIResult", "ResultComments", "InterNotes", "MasterInterNotesWithHtml", "AnalyteValues",
              "AbnormalValue", "DefaultValue", "ClinicalHistory", "OutsourceReportLink", "CRRangeFrom", "CRRangeTo"):
        line.setdefault(k, "")
    for k in ("IsFormulas", "IsMandatory", "IsAutoApprove"):
        line.setdefault(k, False)
    line.update({k: v for k, v in ln.items() if k != "ComponentResults"})
    results = ln.get("ComponentResults", {})
    line["Components"] = []
    for comp in cat.get("Components", []):
        c = {"DIResult": "", "ResultComments": "", "InterNotes": "", "AnalyteValues": "", "AbnormalValue": "",
             "DefaultValue": "", "OutsourceReportLink": "", "CRRangeFrom": "", "CRRangeTo": "",
             "IsFormulas": False, "IsAutoApprove": False, "MethodName": cat.get("MethodName", "")}
        c.update(comp)
        c["Result"] = results.get(str(comp["AnalytecomponentNo"]), "")
        line["Components"].append(c)
    return line


def result_flag(item):
    """N normal, H/L outside the reference range, A for a text result equal to AbnormalValue, "" unknown."""
    res = str(item.get("Result", "")).strip()
    if res == "":
        return ""
    if item.get("ResultType") == "NU":
        x, lo, hi = fnum(res), fnum(item.get("RangeFrom")), fnum(item.get("RangeTo"))
        if x is None:
            return ""
        if lo is not None and x < lo:
            return "L"
        if hi is not None and x > hi:
            return "H"
        return "N" if (lo is not None or hi is not None) else ""
    if item.get("AbnormalValue") and res.lower() == str(item["AbnormalValue"]).lower():
        return "A"
    return ""


def is_abnormal(item):
    return result_flag(item) not in ("", "N")


def line_abnormal(line):
    return is_abnormal(line) or any(is_abnormal(c) for c in line["Components"])


def rng(lo, hi):
    lo, hi = s(lo), s(hi)
    return "%s-%s" % (lo, hi) if lo and hi else ""


def tenant(no):
    t = DB["tenants"].get(no)
    if not t:
        raise ApiError(404, "Unknown tenant %s" % no)
    return t


def branch(tenant_no, branch_no):
    for b in tenant(tenant_no)["Branches"]:
        if b["TenantBranchNo"] == branch_no:
            return b
    raise ApiError(404, "Unknown branch %s" % branch_no)


def user(no):
    u = DB["users"].get(no)
    if not u:
        raise ApiError(404, "Unknown user %s" % no)
    return u


def visit(enc, tenant_no=None):
    v = DB["visits"].get(enc)
    if not v or (tenant_no is not None and v["TenantNo"] != tenant_no):
        raise ApiError(404, "Unknown encounter %s" % enc)
    return v


def patient_of(v):
    return DB["patients"][v["SubjectNo"]]


def find_line(v, order_list_no):
    for ln in v["Lines"]:
        if ln["OrderListNo"] == order_list_no:
            return ln
    raise ApiError(404, "Unknown order line %s in encounter %s" % (order_list_no, v["SubjectEncounterNo"]))


def branch_name(v):
    for b in DB["tenants"][v["TenantNo"]]["Branches"]:
        if b["TenantBranchNo"] == v["TenantBranchNo"]:
            return b["TenantBranchName"]
    return ""


# ---------------------------------------------------------------- shared rules

def parse_date(value):
    try:
        return dt.datetime.strptime(str(value).strip(), "%m-%d-%Y").date()
    except ValueError:
        return today()


def date_range(body):
    t, kind = today(), text(body, "DateType").strip()
    if kind == "Yesterday":
        return t - dt.timedelta(days=1), t - dt.timedelta(days=1)
    if kind == "Last 7 Days":
        return t - dt.timedelta(days=6), t
    if kind == "Last 30 Days":
        return t - dt.timedelta(days=29), t
    if kind == "Custom":
        a, b = parse_date(body.get("FromDate", "")), parse_date(body.get("Todate", ""))
        return min(a, b), max(a, b)
    return t, t


def visits_in(body, with_search=True):
    """Visits of the body's tenant and branch in the DateType range (and matching SearchText), newest first."""
    tno, bno = req_int(body, "TenantNo"), req_int(body, "TenantBranchNo")
    branch(tno, bno)
    lo, hi = date_range(body)
    needle = text(body, "SearchText").strip().lower() if with_search else ""
    out = []
    for v in DB["visits"].values():
        if v["TenantNo"] != tno or v["TenantBranchNo"] != bno or not lo <= v["When"].date() <= hi:
            continue
        p = patient_of(v)
        if needle and not any(needle in x.lower() for x in (p["PatientName"], p["PatientId"], v["VisitId"])):
            continue
        out.append(v)
    out.sort(key=lambda v: (v["When"], v["SubjectEncounterNo"]), reverse=True)
    return out


def patient_row(v):
    p = patient_of(v)
    return {"PatientName": p["PatientName"], "PatientId": p["PatientId"], "Age": s(p["Age"]), "Gender": p["Gender"],
            "SubjectNo": s(v["SubjectNo"]), "SubjectEncounterNo": s(v["SubjectEncounterNo"]), "VisitId": v["VisitId"]}


def pending_lines(v, category):
    return [ln for ln in v["Lines"] if ln["ApprovalType"] == category and ln["Status"] in PENDING]


def general_filter(body):
    want_stat, want_abn = flag(body.get("IsStat")), flag(body.get("IsAbnormal"))

    def keep(v):
        lines = pending_lines(v, "General")
        if not lines or (want_stat and not v.get("IsStat")):
            return False
        return not want_abn or any(line_abnormal(ln) for ln in lines)
    return keep


def queue_list(body, keep):
    return [v for v in visits_in(body) if keep(v)]


def recompute_status(v):
    st = [ln["Status"] for ln in v["Lines"]]
    live = [x for x in st if x != "Cancelled"]
    if "Recalled" in st:
        v["VisitStatus"] = "Recall"
    elif "ReCheck" in st:
        v["VisitStatus"] = "ReCheck"
    elif "ReCollect" in st:
        v["VisitStatus"] = "ReCollected"
    elif live and all(x == "Approved" for x in live):
        v["VisitStatus"] = "Approved"
    elif "Approved" in st:
        v["VisitStatus"] = "PartiallyApproved"


def act(v, line, action, user_no):
    now = dt.datetime.now()
    new = {"approve": "Approved", "recheck": "ReCheck", "recollect": "ReCollect", "recall": "Recalled"}[action]
    line["Status"] = new
    if action == "approve":
        line["ApprovedBy"], line["ApprovedAt"] = user_no, now
    else:
        line.pop("ApprovedBy", None)
        line.pop("ApprovedAt", None)
    RUNTIME["actions"].append({"Action": action, "SubjectEncounterNo": v["SubjectEncounterNo"],
                               "OrderListNo": line["OrderListNo"], "UserNo": user_no, "Time": now})


def take_lock(v, user_no):
    now = dt.datetime.now()
    held = RUNTIME["locks"].get(v["SubjectEncounterNo"])
    if held and held[0] != user_no and now - held[1] < dt.timedelta(minutes=LOCK_MINUTES):
        holder = DB["users"].get(held[0], {}).get("UsersName", "another user")
        return "Visit %s is being reviewed by %s" % (v["VisitId"], holder)
    RUNTIME["locks"][v["SubjectEncounterNo"]] = (user_no, now)
    return None


def release_lock(enc):
    RUNTIME["locks"].pop(enc, None)


# ---------------------------------------------------------------- URLs, HTML, PDF

def base_url(handler):
    if PUBLIC_BASE:
        return PUBLIC_BASE.rstrip("/") + "/"
    host = handler.headers.get("Host") or "%s:%d" % handler.server.server_address[:2]
    return "http://%s/" % host


def preview_text(markup):
    return {"m_MaxCapacity": "2147483647", "m_StringValue": markup, "Capacity": s(len(markup))}


CSS = ("body{font-family:sans-serif;font-size:13px;margin:8px}table{border-collapse:collapse;width:100%;"
       "margin-bottom:10px}th,td{border:1px solid #999;padding:3px;text-align:left}th{background:#eee}"
       ".abn{color:#c00;font-weight:bold}h3{margin:6px 0}")


def html_page(title, header, sections, comments):
    e = html.escape
    out = ["<html><head><meta charset='utf-8'><style>%s</style></head><body><h2>%s</h2><table>" % (CSS, e(title))]
    out += ["<tr><th>%s</th><td>%s</td></tr>" % (e(k), e(s(val))) for k, val in header]
    out.append("</table>")
    for name, rows in sections:
        out.append("<h3>%s</h3><table><tr><th>Test</th><th>Result</th><th>DI Result</th><th>Unit</th>"
                   "<th>Reference Range</th><th>Flag</th></tr>" % e(name))
        for r in rows:
            cls = " class='abn'" if r[5] not in ("", "N") else ""
            out.append("<tr%s>%s</tr>" % (cls, "".join("<td>%s</td>" % e(s(x)) for x in r)))
        out.append("</table>")
    out.append("<p><b>Doctor's comments:</b> %s</p></body></html>" % e(comments))
    return "".join(out)


def pdf_bytes(lines):
    """A minimal PDF: Helvetica text lines, 50 per A4 page, with a correct xref table."""
    def esc(t):
        t = str(t).encode("latin-1", "replace").decode("latin-1")
        return t.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    pages = [lines[i:i + 50] for i in range(0, len(lines), 50)] or [[]]
    objs = ["<< /Type /Catalog /Pages 2 0 R >>", None, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    kids = []
    for page in pages:
        ops = ["BT", "/F1 10 Tf", "14 TL", "40 800 Td"] + ["(%s) '" % esc(t) for t in page] + ["ET"]
        stream = "\n".join(ops)
        objs.append("<< /Length %d >>\nstream\n%s\nendstream" % (len(stream.encode("latin-1")), stream))
        objs.append("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> "
                    "/Contents %d 0 R >>" % len(objs))
        kids.append("%d 0 R" % len(objs))
    objs[1] = "<< /Type /Pages /Kids [%s] /Count %d >>" % (" ".join(kids), len(kids))
    out, offsets = bytearray(b"%PDF-1.4\n"), []
    for i, o in enumerate(objs, 1):
        offsets.append(len(out))
        out += ("%d 0 obj\n%s\nendobj\n" % (i, o)).encode("latin-1")
    xref = len(out)
    out += ("xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)).encode()
    out += "".join("%010d 00000 n \n" % off for off in offsets).encode()
    out += ("trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)).encode()
    return bytes(out)


def report_lines(v, lines, title):
    p = patient_of(v)
    out = [title, "", "Patient: %s   Id: %s   Age/Gender: %s/%s" % (p["PatientName"], p["PatientId"], p["Age"], p["Gender"]),
           "Visit: %s   Date: %s   Branch: %s" % (v["VisitId"], v["When"].strftime("%d-%m-%Y %H:%M"), branch_name(v)),
           "Referred by: %s" % v.get("ReferredBy", ""), ""]
    for dno in sorted({ln["DepartmentNo"] for ln in lines}):
        out.append(DB["departments"][dno]["DepartmentName"].upper())
        for ln in sorted((x for x in lines if x["DepartmentNo"] == dno), key=lambda x: x["OrderListNo"]):
            out.append(result_text(ln["ServiceName"], ln))
            out += [result_text("    " + c["AnalytecomponentName"], c) for c in ln["Components"]]
        out.append("")
    out.append("Doctor's comments: %s" % (v.get("DoctorComments") or "-"))
    return out


def result_text(name, item):
    parts = [name + ":", s(item.get("Result")) or "-", item.get("Unit", "")]
    r = rng(item.get("RangeFrom"), item.get("RangeTo"))
    if r:
        parts.append("(ref %s)" % r)
    fl = result_flag(item)
    if fl:
        parts.append("[%s]" % fl)
    return " ".join(x for x in parts if x)


def publish_pdf(handler, name, lines):
    RUNTIME["pdfs"][name] = pdf_bytes(lines)
    return base_url(handler) + "files/reports/" + urllib.parse.quote(name)


# ---------------------------------------------------------------- endpoints: login, OTP, profile

def ep_tokenNew(body, h):
    if (body.get("grant_type") or "") != "password":
        raise ApiError(400, "unsupported_grant_type")
    name, pw = body.get("UserName", ""), body.get("Password", "")
    for u in DB["users"].values():
        if u["UserName"].lower() == name.lower() and pw in (u["Password"], u["MPIN"] or None):
            token = secrets.token_hex(24)
            RUNTIME["tokens"][token] = (u["UserNo"], dt.datetime.now() + dt.timedelta(seconds=86399))
            return {"access_token": token, "token_type": "bearer", "expires_in": "86399"}
    raise ApiError(400, "The user name or password is incorrect.")


def digits(x):
    return "".join(ch for ch in str(x) if ch.isdigit())


def ep_forgetPassword(body, h):
    name, mobile = text(body, "UserName").strip().lower(), digits(text(body, "Mobile"))
    for u in DB["users"].values():
        if name and u["UserName"].lower() == name and mobile and digits(u["MobileNo"]) == mobile:
            code = "%06d" % random.randint(0, 999999)
            RUNTIME["otps"][u["UserNo"]] = (code, dt.datetime.now() + dt.timedelta(minutes=OTP_MINUTES))
            print("OTP for %s (UserNo %d): %s" % (u["UserName"], u["UserNo"], code), flush=True)
            return ok("OTP sent to your registered mobile number", UserNo=s(u["UserNo"]))
    return refuse("No user found with this user name and mobile number")


def ep_otp(body, h):
    u = user(req_int(body, "UserNo"))
    code, kind, secret = text(body, "OTP").strip(), text(body, "PassWordType"), text(body, "PassWord")
    mpin = kind.strip().lower() == "mpin"
    answer = ok("MPIN set successfully" if mpin else "Password changed successfully",
                TenantNo=s(u["TenantNo"]), TenantBranchNo=s(u["TenantBranchNo"]), UserNo=s(u["UserNo"]))
    used = RUNTIME["used_otps"].get(u["UserNo"])
    if used and used[0] == (code, mpin, secret) and dt.datetime.now() < used[1]:   # a resent Verify
        return dict(answer, IsMPIN=s(bool(u["MPIN"])))
    issued = RUNTIME["otps"].get(u["UserNo"])
    if not issued or issued[0] != code:
        return refuse("Invalid OTP")
    if dt.datetime.now() > issued[1]:
        return refuse("OTP expired, please resend")
    if secret == "":
        return refuse("Enter Password")
    if mpin and not (len(secret) == 4 and secret.isdigit()):
        return refuse("MPIN must be 4 digits")
    u["MPIN" if mpin else "Password"] = secret
    del RUNTIME["otps"][u["UserNo"]]
    RUNTIME["used_otps"][u["UserNo"]] = ((code, mpin, secret), dt.datetime.now() + dt.timedelta(minutes=1))
    return dict(answer, IsMPIN=s(bool(u["MPIN"])))


def ep_profile(body, h):
    u = user(req_int(body, "UserNo"))
    return ok("", **{k: s(u.get(k, "")) for k in ("UsersName", "Age", "Qualification", "specialisation", "MPIN",
                                                  "Email", "MobileNo", "Gender")})


def ep_updateProfile(body, h):
    u = user(req_int(body, "UserNo"))
    mpin = text(body, "MPIN").strip()
    if mpin and not mpin.isdigit():
        return refuse("MPIN must contain digits only")
    for k in ("UsersName", "Age", "Qualification", "specialisation", "MobileNo", "Email", "MPIN"):
        if k in body:
            u[k] = text(body, k).strip()
    g = text(body, "Gender").strip().lower()
    if g[:1] in ("m", "f"):
        u["Gender"] = "Male" if g[:1] == "m" else "Female"
    return ok("Profile updated successfully")


# ---------------------------------------------------------------- home, dashboard, branches

def ep_homeDetails(body, h):
    q = {"TenantNo": body.get("TenantNo", ""), "TenantBranchNo": body.get("TenantBranchNo", ""), "DateType": "Today"}
    general = len(queue_list(q, general_filter({})))
    stat = len(queue_list(q, general_filter({"IsStat": "true"})))
    abnormal = len(queue_list(q, general_filter({"IsAbnormal": "true"})))
    abre = len(queue_list(q, lambda v: pending_lines(v, "ABRE")))
    roar = len(queue_list(q, lambda v: pending_lines(v, "ROAR")))
    return ok("Pending reports loaded", GeneralApprovalCount=s(general), ABRECount=s(abre), ROARCount=s(roar),
              STATCount=s(stat), AbnormalCount=s(abnormal), IsAbnormal=s(abnormal > 0), IsStat=s(stat > 0))


STATUS_KEYS = [("Registered", "RegisteredCount"), ("SampleCollected", "SampleCollectedCount"),
               ("ResultEntered", "ResultEnteredCount"), ("PartiallyResultEntered", "PartiallyResultEnteredCount"),
               ("Approved", "ApprovedCount"), ("PartiallyApproved", "PartiallyApprovedCount"),
               ("Recall", "RecallCount"), ("ReCheck", "ReCheckCount"), ("ReCollected", "ReCollectedCount"),
               ("SampleReceived", "SampleReceived"), ("ResultValidate", "ResultValidate"),
               ("BranchReceived", "BranchReceived"), ("Cancelled", "Cancelled")]


def ep_getDashboard(body, h):
    visits = visits_in(body, with_search=False)
    sums = dict.fromkeys(("BillAmount", "DiscountAmount", "NetAmount", "CollectedAmount", "DueAmount",
                          "DueCollectedAmount", "RefundedAmount", "CancelAmount"), 0.0)
    counts = dict.fromkeys([k for _, k in STATUS_KEYS] + ["Others"], 0)
    label_key = dict(STATUS_KEYS)
    abnormal = {}
    for v in visits:
        amt = {k: fnum(v.get(k)) or 0.0 for k in ("BillAmount", "DiscountAmount", "CollectedAmount",
                                                   "DueCollectedAmount", "RefundedAmount")}
        net = amt["BillAmount"] - amt["DiscountAmount"]
        counts[label_key.get(v.get("VisitStatus"), "Others")] += 1
        if v.get("VisitStatus") == "Cancelled":
            sums["CancelAmount"] += net
            continue
        for k, x in amt.items():
            sums[k] += x
        sums["NetAmount"] += net
        sums["DueAmount"] += max(0.0, net - amt["CollectedAmount"] - amt["DueCollectedAmount"])
        for ln in v["Lines"]:
            if ln["Status"] == "Cancelled":
                continue
            n = int(is_abnormal(ln)) + sum(is_abnormal(c) for c in ln["Components"])
            if n:
                abnormal[ln["ServiceName"]] = abnormal.get(ln["ServiceName"], 0) + n
    details = [{"Count": s(n), "ServiceName": name}
               for name, n in sorted(abnormal.items(), key=lambda kv: (-kv[1], kv[0]))]
    return ok("", AbnormalServiceDetails=details, **{k: "%.2f" % x for k, x in sums.items()},
              **{k: s(n) for k, n in counts.items()})


def ep_getPatientListBranchDetails(body, h):
    t = tenant(req_int(body, "TenantNo"))
    rows = [{"TenantBranchName": b["TenantBranchName"], "TenantBranchNo": s(b["TenantBranchNo"])}
            for b in sorted(t["Branches"], key=lambda b: b["TenantBranchNo"])]
    return ok("", TenantBranchDetails=rows)


# ---------------------------------------------------------------- patient list and visit

def list_answer(visits):
    return ok("", PatientListDetails=[patient_row(v) for v in visits])


def ep_getPatientList(body, h):
    return list_answer(visits_in(body))


def patient_visits(v):
    vs = [x for x in DB["visits"].values() if x["SubjectNo"] == v["SubjectNo"] and x["TenantNo"] == v["TenantNo"]]
    vs.sort(key=lambda x: (x["When"], x["SubjectEncounterNo"]), reverse=True)
    return [{"VisitId": x["VisitId"], "SubjectEncounterNo": s(x["SubjectEncounterNo"]), "SubjectNo": s(x["SubjectNo"])}
            for x in vs]


def ep_getVisitService(body, h):
    v = visit(req_int(body, "SubjectEncounterNo"), req_int(body, "TenantNo"))
    p = patient_of(v)
    lines = sorted(v["Lines"], key=lambda ln: (ln["DepartmentNo"], ln["OrderListNo"]))
    services = [{"DepartmentName": DB["departments"][ln["DepartmentNo"]]["DepartmentName"],
                 "ServiceName": ln["ServiceName"], "SampleName": ln["SampleName"], "BarcodeNo": ln["BarcodeNo"],
                 "RegisteredStatus": ln["Status"]} for ln in lines] or None
    docs = [{"DocumentType": d["DocumentType"],
             "FileName": base_url(h) + "files/documents/" + urllib.parse.quote(d["FileName"])}
            for d in DB["documents"] if d["SubjectEncounterNo"] == v["SubjectEncounterNo"]]
    return ok("", PatientName=p["PatientName"], PatientId=p["PatientId"], Age=s(p["Age"]), Gender=p["Gender"],
              ReportPath="", TenantID="TNT%d" % v["TenantNo"], TenantBranchID="TNB%d" % v["TenantBranchNo"],
              EncounterID="VST%d" % v["SubjectEncounterNo"], Flag="0",
              IsViewReport=s(any(ln["Status"] == "Approved" for ln in v["Lines"])),
              VisitServiceDetails=services, PatientVisits=patient_visits(v), Documents=docs)


def strip_prefix(value, prefix):
    value = text({"x": value}, "x").strip()
    if not value.upper().startswith(prefix):
        raise ApiError(404, "Unknown id %s" % value)
    try:
        return int(value[len(prefix):])
    except ValueError:
        raise ApiError(404, "Unknown id %s" % value)


def ep_getPrintPDF(body, h):
    if not any(text(body, k) for k in ("TenantID", "TenantBranchID", "EncounterID")):
        raise ApiError(400, "No visit selected")
    tno = strip_prefix(body.get("TenantID"), "TNT")
    bno = strip_prefix(body.get("TenantBranchID"), "TNB")
    v = visit(strip_prefix(body.get("EncounterID"), "VST"), tno)
    if v["TenantBranchNo"] != bno:
        raise ApiError(404, "Unknown branch id")
    approved = [ln for ln in v["Lines"] if ln["Status"] == "Approved"]
    if not approved:
        return refuse("Report not ready")
    url = publish_pdf(h, "%s-report.pdf" % v["VisitId"], report_lines(v, approved, "LABORATORY REPORT"))
    return ok("", URL=url)


# ---------------------------------------------------------------- general approval

def ep_getGeneralApprovalPatientList(body, h):
    return list_answer(queue_list(body, general_filter(body)))


def service_json(v, ln):
    sno = v["SubjectNo"]
    comps = [{
        "AnalytecomponentNo": s(c["AnalytecomponentNo"]), "OrderDetailNo": s(ln["OrderDetailNo"]),
        "OrderNo": s(ln["OrderNo"]), "OrderListNo": s(ln["OrderListNo"]),
        "AnalytecomponentName": c["AnalytecomponentName"], "Result": s(c["Result"]),
        "ResultComments": c["ResultComments"], "DIResult": c["DIResult"], "SampleType": ln["SampleType"],
        "Unit": c["Unit"], "ReferenceRange": rng(c["RangeFrom"], c["RangeTo"]), "RangeFrom": s(c["RangeFrom"]),
        "RangeTo": s(c["RangeTo"]), "CriticalReferenceRange": rng(c["CRRangeFrom"], c["CRRangeTo"]),
        "CRRangeFrom": s(c["CRRangeFrom"]), "CRRangeTo": s(c["CRRangeTo"]), "ResultFlag": result_flag(c),
        "ResultType": c["ResultType"], "AnalyteValues": c["AnalyteValues"], "AbnormalValue": c["AbnormalValue"],
        "DefaultValue": c["DefaultValue"], "OutsourceReportLink": c["OutsourceReportLink"],
        "MethodName": c["MethodName"], "ClinicalHistory": ln["ClinicalHistory"], "SubjectNo": s(sno),
        "InterNotes": c["InterNotes"], "AnalyserNo": s(ln["AnalyserNo"]),
        "IsAutoApprove": s(c["IsAutoApprove"]), "IsFormulas": s(c["IsFormulas"])} for c in ln["Components"]]
    out = {k: s(ln[k]) for k in ("ServiceName", "Result", "ResultComments", "SampleType", "Unit", "RangeFrom",
                                 "RangeTo", "CRRangeFrom", "CRRangeTo", "ResultType", "DIResult", "AnalyteValues",
                                 "AbnormalValue", "DefaultValue", "OutsourceReportLink", "ClinicalHistory",
                                 "InterNotes", "MasterInterNotesWithHtml", "MethodName", "AnalyserNo",
                                 "AnalyteNo", "DepartmentNo", "GroupsNo", "OrderDetailNo", "OrderListNo",
                                 "OrderNo", "SubjectEncounterNo", "IsAutoApprove", "IsFormulas", "IsMandatory")}
    grp = DB["groups"].get(ln["GroupsNo"])
    out.update({"ReferenceRange": rng(ln["RangeFrom"], ln["RangeTo"]),
                "CriticalReferenceRange": rng(ln["CRRangeFrom"], ln["CRRangeTo"]), "ResultFlag": result_flag(ln),
                "AnalytecomponentNo": "0", "ProfileNo": s(grp["ProfileNo"] if grp else 0), "SubjectNo": s(sno),
                "IsApprove": s(ln["Status"] == "Approved"), "IsRecheck": s(ln["Status"] == "ReCheck"),
                "IsRecollect": s(ln["Status"] == "ReCollect"), "AnalyteComponents": comps})
    return out


def ep_getGeneralApprovalServiceDetails(body, h):
    v = visit(req_int(body, "SubjectEncounterNo"), req_int(body, "TenantNo"))
    uno = opt_int(body, "UserNo")
    msg = take_lock(v, uno)
    if msg:
        return refuse(msg)
    p, lines = patient_of(v), pending_lines(v, "General")
    depts = []
    for dno in sorted({ln["DepartmentNo"] for ln in lines}):
        dlines = [ln for ln in lines if ln["DepartmentNo"] == dno]
        groups = []
        for gno in sorted({ln["GroupsNo"] for ln in dlines}):
            glines = sorted((ln for ln in dlines if ln["GroupsNo"] == gno), key=lambda ln: ln["OrderListNo"])
            groups.append({"GroupName": DB["groups"][gno]["GroupName"] if gno else "",
                           "IsApprove": "false", "IsRecheck": "false", "IsRecollect": "false",
                           "Services": [service_json(v, ln) for ln in glines]})
        depts.append({"DepartmentName": DB["departments"][dno]["DepartmentName"], "Groups": groups})
    return ok("", PatientName=p["PatientName"], PatientID=p["PatientId"], Age=s(p["Age"]), Gender=p["Gender"],
              VisitID=v["VisitId"], ReferredBy=v.get("ReferredBy", ""), DoctorComments=v.get("DoctorComments", ""),
              TenantNo=s(v["TenantNo"]), TenantBranchNo=s(v["TenantBranchNo"]), UserNo=s(uno),
              Departments=depts or None)


def visit_from_body(body):
    """The encounter a preview/approve body is about: a service's SubjectEncounterNo, else the VisitID."""
    for d in body.get("Departments") or []:
        for g in (d or {}).get("Groups") or []:
            for sv in (g or {}).get("Services") or []:
                enc = opt_int(sv or {}, "SubjectEncounterNo")
                if enc in DB["visits"]:
                    return DB["visits"][enc]
    vid = text(body, "VisitID").strip()
    for v in DB["visits"].values():
        if vid and v["VisitId"] == vid:
            return v
    return None


def header_from(body, v):
    p = patient_of(v) if v else {}
    def pick(key, fallback):
        val = text(body, key)
        return val if val and val != "null" else s(fallback)
    return [("Patient Name", pick("PatientName", p.get("PatientName"))),
            ("Patient Id", pick("PatientID", p.get("PatientId"))),
            ("Age/Gender", "%s/%s" % (pick("Age", p.get("Age")), pick("Gender", p.get("Gender")))),
            ("Visit Id", pick("VisitID", v and v["VisitId"])),
            ("Referred By", pick("ReferredBy", v and v.get("ReferredBy")))]


def ep_getGeneralApprovalPreview(body, h):
    v = visit_from_body(body)
    sections = []
    for d in body.get("Departments") or []:
        for g in d.get("Groups") or []:
            rows = []
            for sv in g.get("Services") or []:
                rows.append([sv.get("ServiceName", ""), sv.get("Result", ""), sv.get("DIResult", ""),
                             sv.get("Unit", ""), sv.get("ReferenceRange", ""), result_flag(sv)])
                for c in sv.get("AnalyteComponents") or []:
                    rows.append(["  " + s(c.get("AnalytecomponentName", "")), c.get("Result", ""),
                                 c.get("DIResult", ""), c.get("Unit", ""), c.get("ReferenceRange", ""),
                                 result_flag(c)])
            name = s(d.get("DepartmentName", "")) + (" - " + s(g.get("GroupName")) if g.get("GroupName") else "")
            sections.append((name, rows))
    if v is None and not sections:
        return refuse("No visit loaded", PreviewText=preview_text(""))
    comments = text(body, "DoctorComments") if "DoctorComments" in body else (v or {}).get("DoctorComments", "")
    markup = html_page("General Approval Preview", header_from(body, v), sections, comments)
    return ok("", PreviewText=preview_text(markup))


def apply_edit(item, src):
    for k in ("Result", "InterNotes"):
        if k in src and src[k] is not None and src[k] != "null":
            item[k] = s(src[k])


def ep_getInsertGeneralApprovalService(body, h):
    groups = [g for d in (body.get("Departments") or []) for g in ((d or {}).get("Groups") or [])]
    if not any(flag(g.get(k)) for g in groups for k in ("IsApprove", "IsRecheck", "IsRecollect")):
        return refuse("Select Approve, Recheck or Recollect for at least one group")
    v = visit_from_body(body)
    if v is None:
        raise ApiError(404, "Unknown encounter")
    uno = opt_int(body, "UserNo")
    for g in groups:
        action = next((a for k, a in (("IsApprove", "approve"), ("IsRecheck", "recheck"),
                                      ("IsRecollect", "recollect")) if flag(g.get(k))), None)
        for sv in g.get("Services") or []:
            ln = find_line(v, req_int(sv, "OrderListNo"))
            apply_edit(ln, sv)
            for c in sv.get("AnalyteComponents") or []:
                cno = opt_int(c, "AnalytecomponentNo")
                for comp in ln["Components"]:
                    if comp["AnalytecomponentNo"] == cno:
                        apply_edit(comp, c)
            if action:
                act(v, ln, action, uno)
    if "DoctorComments" in body and body["DoctorComments"] is not None:
        v["DoctorComments"] = s(body["DoctorComments"])
    recompute_status(v)
    release_lock(v["SubjectEncounterNo"])
    return ok("Approved successfully")


def ep_getPathologyDeltaDetails(body, h):
    tno, sno = req_int(body, "TenantNo"), req_int(body, "SubjectNo")
    ano, cno = opt_int(body, "AnalyteNo"), opt_int(body, "AnalayteComponentNo")
    points = []
    for v in DB["visits"].values():
        if v["TenantNo"] != tno or v["SubjectNo"] != sno:
            continue
        for ln in v["Lines"]:
            if ln["Status"] == "Cancelled":
                continue
            items = [c for c in ln["Components"] if c["AnalytecomponentNo"] == cno] if cno else \
                    ([ln] if ln["AnalyteNo"] == ano else [])
            for it in items:
                x = fnum(it["Result"])
                if x is not None:
                    points.append((v["When"], ln["OrderListNo"], s(it["Result"]).strip()))
    points.sort()
    return ok("", DeltaDetails=[{"ResultDate": w.strftime("%d-%m-%Y %H:%M"), "ResultValue": r} for w, _, r in points])


def ep_unLockPatient(body, h):
    enc, uno = opt_int(body, "SubjectEncounterNo"), opt_int(body, "UserNo")
    held = RUNTIME["locks"].get(enc)
    if held and held[0] == uno:
        release_lock(enc)
    return ok("Unlocked")


# ---------------------------------------------------------------- ABRE

def ep_getABREPatientList(body, h):
    return list_answer(queue_list(body, lambda v: pending_lines(v, "ABRE")))


def abre_service(ln):
    gname = DB["groups"][ln["GroupsNo"]]["GroupName"] if ln["GroupsNo"] else ""
    return {"ServiceNo": s(ln["ServiceNo"]), "GroupName": gname, "ServiceName": ln["ServiceName"],
            "OrderDeptNo": s(ln["OrderDeptNo"]), "OrderDetailNo": s(ln["OrderDetailNo"]),
            "SubjectEncounterNo": s(ln["SubjectEncounterNo"]), "OrderNo": s(ln["OrderNo"]),
            "OrderListNo": s(ln["OrderListNo"]), "Result": s(ln["Result"]), "GroupsNo": s(ln["GroupsNo"]),
            "ClinicalHistory": ln["ClinicalHistory"], "OrderTemplateresultNo": s(ln["OrderTemplateresultNo"]),
            "AnalyteNo": s(ln["AnalyteNo"])}


def ep_getABREServiceDetails(body, h):
    v = visit(req_int(body, "SubjectEncounterNo"), req_int(body, "TenantNo"))
    uno = opt_int(body, "UserNo")
    msg = take_lock(v, uno)
    if msg:
        return refuse(msg)
    tests, by_group = [], {}
    for ln in sorted(pending_lines(v, "ABRE"), key=lambda ln: ln["OrderListNo"]):
        sj = abre_service(ln)
        if sj["GroupName"]:
            if sj["GroupName"] not in by_group:
                by_group[sj["GroupName"]] = {"TestName": sj["GroupName"], "IsGroup": "true", "Services": []}
                tests.append(by_group[sj["GroupName"]])
            by_group[sj["GroupName"]]["Services"].append(sj)
        else:
            tests.append({"TestName": sj["ServiceName"], "IsGroup": "false", "Services": [sj]})
    for t in tests:
        t.update({"IsApprove": "false", "ReCheckStatus": "false", "ReCollectStatus": "false"})
    p = patient_of(v)
    return ok("", TenantNo=s(v["TenantNo"]), TenantBranchNo=s(v["TenantBranchNo"]), UserNo=s(uno),
              PatientName=p["PatientName"], PatientID=p["PatientId"], Age=s(p["Age"]),
              ReferredBy=v.get("ReferredBy", ""), Gender=p["Gender"], VisitID=v["VisitId"],
              DoctorComments=v.get("DoctorComments", ""), ServiceDetails=tests)


def ep_getABREPreview(body, h):
    tests = body.get("ServiceDetails")
    if not isinstance(tests, list):
        raise ApiError(400, "No visit loaded")
    v, sections = None, []
    for t in tests:
        rows = []
        for sv in (t or {}).get("Services") or []:
            stored = DB["visits"].get(opt_int(sv, "SubjectEncounterNo"))
            v = v or stored
            ln = next((x for x in (stored or {}).get("Lines", []) if x["OrderListNo"] == opt_int(sv, "OrderListNo")), {})
            item = dict(ln, Result=sv.get("Result", ln.get("Result", "")))
            rows.append([sv.get("ServiceName", ""), item["Result"], ln.get("DIResult", ""), ln.get("Unit", ""),
                         rng(ln.get("RangeFrom"), ln.get("RangeTo")), result_flag(item)])
        sections.append((s((t or {}).get("TestName", "")), rows))
    v = v or visit_from_body(body)
    comments = text(body, "DoctorComments") or (v or {}).get("DoctorComments", "")
    return ok("", PreviewText=preview_text(html_page("ABRE Preview", header_from(body, v), sections, comments)))


def ep_getInsertABREServiceDetails(body, h):
    tests = [t for t in (body.get("ServiceDetails") or []) if isinstance(t, dict)]
    if not any(flag(t.get(k)) for t in tests for k in ("IsApprove", "ReCheckStatus", "ReCollectStatus")):
        # EditorActivity saves one line's edited Result here with no flag set.
        v = DB["visits"].get(opt_int(body, "SubjectEncounterNo"))
        edits = [(find_line(v, req_int(sv, "OrderListNo")), sv) for t in tests for sv in t.get("Services") or []
                 if "Result" in sv] if v else []
        edits = [(ln, sv) for ln, sv in edits if s(sv["Result"]) != s(ln["Result"])]
        if not edits:
            return refuse("Select Approve, Recheck or Recollect for at least one test")
        for ln, sv in edits:
            ln["Result"] = s(sv["Result"])
        release_lock(v["SubjectEncounterNo"])
        return ok("Result saved")
    enc = opt_int(body, "SubjectEncounterNo") or next(
        (opt_int(sv, "SubjectEncounterNo") for t in tests for sv in t.get("Services") or []), 0)
    v = visit(enc, req_int(body, "TenantNo"))
    uno = opt_int(body, "UserNo")
    for t in tests:
        action = next((a for k, a in (("IsApprove", "approve"), ("ReCheckStatus", "recheck"),
                                      ("ReCollectStatus", "recollect")) if flag(t.get(k))), None)
        if action:
            for sv in t.get("Services") or []:
                act(v, find_line(v, req_int(sv, "OrderListNo")), action, uno)
    recompute_status(v)
    release_lock(v["SubjectEncounterNo"])
    return ok("Approved successfully")


# ---------------------------------------------------------------- ROAR

def ep_getROARPatientList(body, h):
    return list_answer(queue_list(body, lambda v: pending_lines(v, "ROAR")))


def ep_getROARServiceDetails(body, h):
    v = visit(req_int(body, "SubjectEncounterNo"), req_int(body, "TenantNo"))
    msg = take_lock(v, opt_int(body, "UserNo"))
    if msg:
        return refuse(msg)
    rows = [{"ServiceName": ln["ServiceName"], "SubjectEncounterNo": s(ln["SubjectEncounterNo"]),
             "OrderDetailNo": s(ln["OrderDetailNo"]), "OrderNo": s(ln["OrderNo"]),
             "OrderListNo": s(ln["OrderListNo"]), "ServiceNo": s(ln["ServiceNo"]),
             "IsApprove": "false", "IsReCheck": "false", "IsReCollect": "false"}
            for ln in sorted(pending_lines(v, "ROAR"), key=lambda ln: ln["OrderListNo"])]
    p = patient_of(v)
    return ok("", PatientName=p["PatientName"], PatientID=p["PatientId"], Age=s(p["Age"]), Gender=p["Gender"],
              VisitID=v["VisitId"], ServiceDetails=rows)


def ep_getPreviewPDF(body, h):
    v = visit(req_int(body, "SubjectEncounterNo"), req_int(body, "TenantNo"))
    ln = find_line(v, req_int(body, "OrderListNo"))
    provisional = opt_int(body, "IsProvisionalReport") == 1 or flag(body.get("IsProvisionalReport"))
    name = "%s-OL%d-%s.pdf" % (v["VisitId"], ln["OrderListNo"], "provisional" if provisional else "preview")
    title = "PROVISIONAL REPORT - NOT VALIDATED" if provisional else "REPORT PREVIEW"
    return ok("", URL=publish_pdf(h, name, report_lines(v, [ln], title)))


def ep_getInsertROARServiceDetails(body, h):
    services = [sv for sv in (body.get("Services") or []) if isinstance(sv, dict)]
    if not any(flag(sv.get(k)) for sv in services for k in ("IsApprove", "IsReCheck", "IsReCollect")):
        return refuse("Select Approve, Recheck or Recollect for at least one service")
    enc = opt_int(body, "SubjectEncounterNo") or opt_int(services[0], "SubjectEncounterNo")
    v = visit(enc, req_int(body, "TenantNo"))
    uno = opt_int(body, "UserNo")
    for sv in services:
        action = next((a for k, a in (("IsApprove", "approve"), ("IsReCheck", "recheck"),
                                      ("IsReCollect", "recollect")) if flag(sv.get(k))), None)
        if action:
            act(v, find_line(v, req_int(sv, "OrderListNo")), action, uno)
    recompute_status(v)
    release_lock(v["SubjectEncounterNo"])
    return ok("Approved successfully")


# ---------------------------------------------------------------- Recall

def ep_getRecallPatientList(body, h):
    return list_answer(queue_list(body, lambda v: any(ln["Status"] == "Approved" for ln in v["Lines"])))


def ep_getRecallServiceDetails(body, h):
    v = visit(req_int(body, "SubjectEncounterNo"), req_int(body, "TenantNo"))
    p = patient_of(v)
    rows = [{"ServiceName": ln["ServiceName"], "OrderListNo": s(ln["OrderListNo"])}
            for ln in sorted(v["Lines"], key=lambda ln: ln["OrderListNo"]) if ln["Status"] == "Approved"]
    return ok("", PatientName=p["PatientName"], PatientId=p["PatientId"], Age=s(p["Age"]), Gender=p["Gender"],
              VisitServiceDetails=rows, PatientVisits=patient_visits(v))


def ep_getInsertRecall(body, h):
    v = visit(req_int(body, "SubjectEncounterNo"), req_int(body, "TenantNo"))
    sent = text(body, "OrderListNos")
    wanted = set()
    for part in sent.split(","):
        try:
            wanted.add(int(part.strip()))
        except ValueError:
            pass
    uno, done = opt_int(body, "UserNo"), 0
    for ln in v["Lines"]:
        if ln["OrderListNo"] in wanted:
            if ln["Status"] == "Approved":
                act(v, ln, "recall", uno)
            if ln["Status"] == "Recalled":
                done += 1
    if not done:
        return refuse("Nothing to recall")
    RUNTIME["actions"].append({"Action": "recall-request", "SubjectEncounterNo": v["SubjectEncounterNo"],
                               "OrderListNos": sent, "UserNo": uno, "Time": dt.datetime.now()})
    recompute_status(v)
    return ok("%d service(s) recalled" % done)


# ---------------------------------------------------------------- Messages

def ep_getChatCommunication(body, h):
    tno, bno = req_int(body, "TenantNo"), req_int(body, "TenantBranchNo")
    msgs = sorted((m for m in DB["chat"] if m["TenantNo"] == tno and m["TenantBranchNo"] == bno),
                  key=lambda m: m["CommunicationNo"])      # numbers follow the order of sending
    if not msgs:
        return refuse("No messages yet")
    rows = []
    for m in msgs:
        sender = DB["users"].get(m["UserNo"], {})
        rows.append({"ChatMessage": m["Text"], "UserName": sender.get("UsersName", ""),
                     "ChatTime": m["When"].strftime("%I.%M %p"),
                     "ChatDate": "Today" if m["When"].date() == today() else m["When"].strftime("%d-%m-%Y"),
                     "CommunicationNo": s(m["CommunicationNo"]), "UsersNo": s(m["UserNo"])})
    return ok("", ChatHistory=rows)


def ep_getInsertChatCommunication(body, h):
    u = user(req_int(body, "FromId"))
    msg = text(body, "ChatMessage")
    if not msg.strip():
        return refuse("Enter a message")
    tno, bno = opt_int(body, "TenantNo", u["TenantNo"]), opt_int(body, "TenantBranchNo", u["TenantBranchNo"])
    now = dt.datetime.now()
    for m in DB["chat"]:
        if m["UserNo"] == u["UserNo"] and m["Text"] == msg and m["TenantNo"] == tno and \
                m["TenantBranchNo"] == bno and abs((now - m["When"]).total_seconds()) <= 5:
            return ok("Message sent")
    nxt, DB["next_chat"] = DB["next_chat"], DB["next_chat"] + 1     # numbers are never reused
    DB["chat"].append({"CommunicationNo": nxt, "TenantNo": tno, "TenantBranchNo": bno, "UserNo": u["UserNo"],
                       "Text": msg, "When": now})
    return ok("Message sent")


def ep_DeleteChatCommunication(body, h):
    nos = set()
    for part in text(body, "CommunicationNo").split(","):
        try:
            nos.add(int(part.strip()))
        except ValueError:
            pass
    if not nos:
        return refuse("Select messages to delete")
    DB["chat"] = [m for m in DB["chat"] if m["CommunicationNo"] not in nos]
    return ok("Message(s) deleted")


ENDPOINTS = {name[3:]: fn for name, fn in globals().items() if name.startswith("ep_")}


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    server_version = "GalvavexStandIn/1.0"

    def log_message(self, fmt, *args):     # keep stdout for the start line and OTPs only
        pass

    def send_json(self, code, obj):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def route(self):
        path = urllib.parse.urlsplit(self.path).path
        return urllib.parse.unquote(path.lstrip("/"))

    def do_GET(self, head=False):
        path = self.route()
        if path.startswith("files/"):
            return self.send_file(path[len("files/"):], head)
        if path in ENDPOINTS:
            return self.send_json(405, {"error": "Use POST"})
        return self.send_json(404, {"error": "Unknown endpoint"})

    def do_HEAD(self):
        self.do_GET(head=True)

    def send_file(self, rel, head):
        kind, _, name = rel.partition("/")
        data = None
        if "/" not in name and name not in ("", ".", ".."):
            if kind == "reports":
                with STATE:
                    data = RUNTIME["pdfs"].get(name)
            elif kind == "documents" and os.path.isfile(os.path.join(DOC_DIR, name)):
                with open(os.path.join(DOC_DIR, name), "rb") as f:
                    data = f.read()
        if data is None:
            return self.send_json(404, {"error": "File not found"})
        ext = name.rsplit(".", 1)[-1].lower()
        ctype = {"jpg": "image/jpeg", "jpeg": "image/jpeg", "png": "image/png", "pdf": "application/pdf",
                 "txt": "text/plain"}.get(ext, "application/octet-stream")
        self.send_response(200)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if not head:
            self.wfile.write(data)

    def do_POST(self):
        path = self.route()
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length > 0 else b""
        fn = ENDPOINTS.get(path)
        if fn is None:
            return self.send_json(405 if path.startswith("files/") else 404,
                                  {"error": "Use GET" if path.startswith("files/") else "Unknown endpoint"})
        try:
            if path == "tokenNew":
                body = {k: v[0] for k, v in urllib.parse.parse_qs(raw.decode("utf-8", "replace"),
                                                                   keep_blank_values=True).items()}
            else:
                try:
                    body = json.loads(raw.decode("utf-8")) if raw.strip() else {}
                except (ValueError, UnicodeDecodeError):
                    raise ApiError(400, "Invalid JSON body")
                if not isinstance(body, dict):
                    raise ApiError(400, "The body must be a JSON object")
            with STATE:
                answer = fn(body, self)
            self.send_json(200, answer)
        except ApiError as e:
            self.send_json(e.code, {"error": e.text})
        except Exception as e:      # a fault of the stand-in itself
            print("error in %s: %r" % (path, e), file=sys.stderr, flush=True)
            self.send_json(500, {"error": "Server error: %s" % e})


def main():
    global DB, PUBLIC_BASE
    ap = argparse.ArgumentParser(description="Stand-in backend for the Galvavex app")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=8080, help="0 picks a free port")
    ap.add_argument("--public-base", default=os.environ.get("STANDIN_PUBLIC_BASE"),
                    help="base address for the URLs it hands out (default: from the request's Host header)")
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    args = ap.parse_args()
    PUBLIC_BASE = args.public_base
    DB = load(args.data)
    httpd = ThreadingHTTPServer((args.host, args.port), Handler)
    httpd.daemon_threads = True
    print("Serving on http://%s:%d/" % (args.host, httpd.server_address[1]), flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
