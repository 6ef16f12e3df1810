#!/usr/bin/env python3
"""Stand-in for the reseller's PHP API (ApiService's six endpoints) on in-memory data.
Start: python3 stubs/server.py PORT"""
import itertools, json, os, secrets, sys
from datetime import datetime
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

PORT = int(sys.argv[1])
LOGO = open(os.path.join(os.path.dirname(__file__), "logo.png"), "rb").read()
RESELLER = {"id_reseller": 1, "username": "toko1", "password": "rahasia", "nama_toko": "Toko Maju Jaya",
            "saldo": 50000, "api_key": "key-toko1", "secret_key": "secret-toko1",
            "logo_isp": f"http://127.0.0.1:{PORT}/logo.png"}
PRODUK = [{"nama_produk": nama, "sku": sku, "harga_jual": harga, "potongan_reseller": potongan,
           "harga_reseller_final": harga - potongan}
          for nama, sku, harga, potongan in [("Voucher 1 Hari", "VC1H", 5000, 500),
              ("Voucher 7 Hari", "VC7H", 25000, 2500), ("Voucher 30 Hari", "VC30H", 100000, 15000)]]
INFO = {"wa_admin": "628120000", "dana_no": "0812001", "ovo_no": "0812002", "gopay_no": "0812003",
        "bank_name": "BRI", "bank_no": "0123456789"}
HISTORY, IDS = [], itertools.count(1)


def gagal(message):
    return {"status": "gagal", "message": message}


def login(f):
    if (f.get("username"), f.get("password")) != (RESELLER["username"], RESELLER["password"]):
        return gagal("Username atau password salah")
    return {"status": "sukses", "data": {k: v for k, v in RESELLER.items() if k != "password"}}


def transaksi(f):
    if [f.get(k) for k in ("id_reseller", "api_key", "secret_key")] != [str(RESELLER["id_reseller"]),
                                                                     RESELLER["api_key"], RESELLER["secret_key"]]:
        return gagal("Kredensial reseller tidak valid")
    produk = next((p for p in PRODUK if p["sku"] == f.get("sku")), None)
    if produk is None:
        return gagal("Produk tidak ditemukan")
    if RESELLER["saldo"] < produk["harga_reseller_final"]:
        return gagal("Saldo tidak cukup")
    RESELLER["saldo"] -= produk["harga_reseller_final"]
    kode = secrets.token_hex(4).upper()
    HISTORY.append({"id": next(IDS), "id_reseller": f["id_reseller"],
                    "sku": produk["sku"], "voucher_terkirim": kode,
                    "tanggal_trx": datetime.now().strftime("%Y-%m-%d %H:%M:%S")})
    return {"status": "sukses", "message": "Transaksi berhasil", "voucher": kode, "sisa_saldo": RESELLER["saldo"]}


def hapus_history(f):
    row = next((h for h in HISTORY if str(h["id"]) == f.get("id_history")), None)
    if row is None:
        return gagal("Riwayat tidak ditemukan")
    HISTORY.remove(row)
    return {"status": "sukses", "message": "Riwayat dihapus"}


ROUTES = {"/api_info.php": lambda f: {"status": "sukses", "data": INFO},
          "/api_produk.php": lambda f: {"status": "sukses", "data": PRODUK},
          "/api_login.php": login, "/api_transaksi.php": transaksi, "/api_hapus_history.php": hapus_history,
          "/api_history.php": lambda f: {"status": "sukses",
                                         "data": [h for h in HISTORY[::-1] if h["id_reseller"] == f.get("id_reseller")]}}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self, form=None):
        if self.path == "/logo.png":
            body, kind = LOGO, "image/png"
        elif self.path in ROUTES:
            body, kind = json.dumps(ROUTES[self.path](form or {})).encode(), "application/json"
        else:
            return self.send_error(404)
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        self.do_GET({k: v[0] for k, v in parse_qs(raw).items()})


HTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
