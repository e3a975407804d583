#!/usr/bin/env python3
"""Stand-in for the ReciboSign API server, which cannot be had here (see README).

Standard library only; all state is kept in memory. Users come from users.json beside this file.
The code of each second-factor challenge is printed on the console, standing in for its delivery.
The e-signature provider is stood in for as well: it signs at once, producing the signed PDF from
the original. Run: python3 stubs/api.py [port]  (default 18082, bound to 127.0.0.1)
"""
import hashlib, json, re, secrets, sys, uuid
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs

USERS = json.loads((Path(__file__).parent / "users.json").read_text())
SIGNER = "assinatura-local"
tokens, challenges, providers, receipts, history, docs, signatures = {}, {}, {}, {}, {}, {}, {}


def now():
    return datetime.now(timezone.utc).isoformat(timespec="seconds")


def pdf(lines):
    """A one-page PDF that shows the lines in Helvetica."""
    esc = lambda s: str(s).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    text = ("BT /F1 12 Tf 16 TL 50 800 Td " + " ".join(f"({esc(l)}) '" for l in lines) + " ET").encode("cp1252", "replace")
    objects = [b"<< /Type /Catalog /Pages 2 0 R >>", b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
               b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
               b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
               b"<< /Length %d >>\nstream\n%s\nendstream" % (len(text), text)]
    out, offsets = bytearray(b"%PDF-1.4\n"), []
    for number, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += b"%d 0 obj\n%s\nendobj\n" % (number, body)
    xref = len(out)
    out += b"xref\n0 6\n0000000000 65535 f \n" + b"".join(b"%010d 00000 n \n" % o for o in offsets)
    out += b"trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % xref
    return bytes(out)


def store(key, data):
    docs[key] = ({"sha256": hashlib.sha256(data).hexdigest(), "size_bytes": len(data), "created_at": now()}, data)
    return {"document": docs[key][0]}


def receipt_lines(r):
    amount = f"{r['amount_cents'] / 100:,.2f}".translate(str.maketrans(",.", ".,"))
    return [f"Recibo {r['number']}", f"Prestador: {r['provider_name']}", f"Serviço: {r['service']}",
            f"Descrição: {r['description']}", f"Data: {r['date']}", f"Valor: R$ {amount}", f"Pagamento: {r['payment_method']}"]


def set_status(r, to, reason):
    history[r["uuid"]].append({"from_status": r.get("status"), "to_status": to, "reason": reason, "created_at": now()})
    r.update(status=to, updated_at=now())


def matches(text, query):
    return query.get("q", [""])[0].lower() in text.lower()


def issue(user):
    token = secrets.token_urlsafe(24)
    tokens[token] = user
    return 200, {"access_token": token, "token_type": "bearer", "expires_in": 3600}


def auth(method, path, body, token):
    if path == "/api/v1/auth/login":
        user = next((u for u in USERS if (u["email"], u["password"]) == (body.get("email"), body.get("password"))), None)
        if not user:
            return 401, {"error": "invalid_credentials"}
        if not user["mfa"]:
            return issue(user)
        challenge, code = secrets.token_urlsafe(16), f"{secrets.randbelow(10 ** 6):06d}"
        challenges[challenge] = (user, code)
        print(f"MFA code for {user['email']}: {code}", flush=True)
        return 200, {"mfa_required": True, "challenge_token": challenge}
    if path == "/api/v1/auth/mfa/verify":
        user, code = challenges.get(body.get("challenge_token"), (None, None))
        if not user or body.get("code") != code:
            return 401, {"error": "invalid_code"}
        del challenges[body["challenge_token"]]
        return issue(user)
    if token not in tokens:
        return 401, {"error": "unauthorized"}
    if path == "/api/v1/auth/me" and method == "GET":
        return 200, {"user": {k: tokens[token][k] for k in ("id", "email", "name", "role", "status")}}
    if path == "/api/v1/auth/logout" and method == "POST":
        del tokens[token]
        return 200, {"ok": True}
    return None


def provider_routes(method, uuid_, query, body):
    p = providers.get(uuid_)
    if uuid_ and not p:
        return 404, {"error": "not_found"}
    if method == "GET":
        return 200, {"provider": p} if p else {"providers": [p for p in providers.values() if matches(p["name"], query)]}
    if method == "DELETE" and p:
        p.update(status="INACTIVE", updated_at=now())
        return 200, {"provider": p}
    if (method, bool(p)) not in (("POST", False), ("PATCH", True)):
        return 405, {"error": "method_not_allowed"}
    new = dict(p or {"uuid": str(uuid.uuid4()), "tax_id": None, "email": None, "phone": None, "status": "ACTIVE", "created_at": now()})
    new.update({k: body[k] for k in ("name", "tax_id", "email", "phone", "status") if k in body}, updated_at=now())
    if not str(new.get("name") or "").strip():
        return 422, {"error": "name_required"}
    if any(o["uuid"] != new["uuid"] and (o["name"].lower() == new["name"].lower() or (new["tax_id"] and o["tax_id"] == new["tax_id"]))
           for o in providers.values()):
        return 409, {"error": "duplicate_provider"}
    providers[new["uuid"]] = new
    return (200 if p else 201), {"provider": new}


def create_receipt(body):
    p = providers.get(body.get("provider_uuid"))
    texts = [str(body.get(k) or "").strip() for k in ("service", "description", "date", "payment_method")]
    amount = body.get("amount_cents")
    if not p or p["status"] != "ACTIVE" or not all(texts) or not isinstance(amount, int) or amount <= 0:
        return 422, {"error": "invalid_receipt"}
    r = dict(zip(("service", "description", "date", "payment_method"), texts), uuid=str(uuid.uuid4()),
             number=f"{datetime.now().year}-{len(receipts) + 1:05d}", provider_uuid=p["uuid"], provider_name=p["name"],
             amount_cents=amount, immutable_at=None, created_at=now())
    receipts[r["uuid"]], history[r["uuid"]] = r, []
    set_status(r, "DRAFT", "Recibo criado")
    return 201, {"receipt": r}


def receipt_routes(method, uuid_, action, query, body):
    if not uuid_:
        if method == "POST":
            return create_receipt(body)
        return 200, {"receipts": [r for r in receipts.values() if matches(f"{r['number']} {r['provider_name']} {r['service']}", query)]}
    r = receipts.get(uuid_)
    if not r:
        return 404, {"error": "not_found"}
    kind, download = action.removesuffix("/download"), action.endswith("/download")
    if (method, action) == ("GET", "/history"):
        return 200, {"history": history[uuid_]}
    if (method, action) == ("POST", "/pdf"):
        if (uuid_, "/pdf") in docs:
            return 200, {"document": docs[uuid_, "/pdf"][0]}
        answer = store((uuid_, "/pdf"), pdf(receipt_lines(r)))
        r["immutable_at"] = now()
        set_status(r, "ISSUED", "PDF original gerado")
        return 200, answer
    if (method, action) == ("POST", "/signature/send"):
        if (uuid_, "/pdf") not in docs:
            return 409, {"error": "pdf_required"}
        set_status(r, "SENT_FOR_SIGNATURE", f"Enviado a {SIGNER}")
        original = docs[uuid_, "/pdf"][0]
        at = now()
        store((uuid_, "/signed-document"), pdf(receipt_lines(r) + ["", f"Assinado digitalmente por {SIGNER} em {at}",
                                                                     f"SHA-256 do original: {original['sha256']}"]))
        previous = signatures.get(uuid_, {})
        signatures[uuid_] = {"provider_name": SIGNER, "local_status": "SIGNED", "attempt_count": previous.get("attempt_count", 0) + 1,
                             "error_code": None, "created_at": previous.get("created_at", at), "submitted_at": at, "updated_at": at}
        set_status(r, "SIGNED", f"Assinado por {SIGNER}")
        return 200, {"signature": signatures[uuid_], "receipt_status": r["status"], "submitted": True}
    if (method, action) == ("GET", "/signature"):
        return (200, {"signature": signatures[uuid_], "receipt_status": r["status"]}) if uuid_ in signatures else (404, {"error": "not_sent"})
    if method == "GET" and kind in ("/pdf", "/signed-document"):
        if (uuid_, kind) not in docs:
            return 404, {"error": "no_document"}
        document, data = docs[uuid_, kind]
        return (200, data) if download else (200, {"document": document})
    return 404, {"error": "not_found"}


class Handler(BaseHTTPRequestHandler):
    def answer(self):
        path, _, qs = self.path.partition("?")
        query = parse_qs(qs)
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        token = self.headers.get("Authorization", "").removeprefix("Bearer ")
        result = None
        if path.startswith("/api/v1/auth/"):
            result = auth(self.command, path, body, token)
        elif token not in tokens:
            result = 401, {"error": "unauthorized"}
        elif m := re.fullmatch(r"/api/v1/providers(?:/([\w-]+))?", path):
            result = provider_routes(self.command, m[1], query, body)
        elif m := re.fullmatch(r"/api/v1/receipts(?:/([\w-]+)((?:/[\w-]+)*))?", path):
            result = receipt_routes(self.command, m[1], m[2] or "", query, body)
        code, payload = result or (404, {"error": "not_found"})
        data = payload if isinstance(payload, bytes) else json.dumps(payload).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/pdf" if isinstance(payload, bytes) else "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PATCH = do_DELETE = answer


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18082
    print(f"ReciboSign API stand-in on http://127.0.0.1:{port}/", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
