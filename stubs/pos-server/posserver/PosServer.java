// Stand-in for the restaurant's POS server (the app's back end, which cannot be had). Written from the
// requests the app sends and the replies it reads; not the real server.
package posserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import posserver.State.Article;
import posserver.State.Bill;
import posserver.State.Booking;
import posserver.State.Customer;
import posserver.State.InHouseText;
import posserver.State.Operation;
import posserver.State.PaymentType;
import posserver.State.Session;
import posserver.State.TablePlan;

/**
 * Stand-in POS server. The app POSTs (any path) a JSON string literal holding Base64 of the JSON request
 * {@code {"Type":..,"ClientID":..,"Date":..,"Data":[{..}]}}; the reply is a JSON string literal holding Base64
 * of {@code {"PosID","DateString","Type","Result","ErrorInfo":{"ErrorCode","ErrorText"},"MessageInfo",
 * "Data"}}, HTTP 200 also when ErrorCode is not 0. Each of the app's 63 request Types is answered from {@link #state}.
 *
 * <p>State for tests: {@code server.state} (see {@link State}) - e.g. {@code state.operation("1").bookings},
 * {@code state.operations}, {@code state.bills}, {@code state.printed}, {@code state.sessions}.
 * Seed file: {@code stubs/pos-server/seed.json} relative to the working directory, or the system
 * property {@code posserver.seed}.
 */
public class PosServer {

    /** What the server holds; read it (or set it up) while no request is running, or synchronized on it. */
    public final State state;
    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /** Types whose Data is an array (on errors too); all others answer an object. */
    private static final Set<String> ARRAY_TYPES = Set.of("GETWORKSTATIONS", "GETALLOPERATION", "CREATEOPERATION",
            "OPENOPERATION", "GETOPERATION", "CHANGEOPERATION", "GETPRICELISTS", "GETHGUGART", "GETRUNNER",
            "GETMULTIITEMS", "GETADDITIONALITEMS", "GETINHOUSETEXTS", "GETDEPOSITS", "GETBILLSCOPY");

    public PosServer(int port) {
        state = State.load(System.getProperty("posserver.seed", "stubs/pos-server/seed.json"));
        try {
            http = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
    }

    public PosServer start() {
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Starts the stand-in on args[0] (default 55056) and runs until killed. */
    public static void main(String[] args) {
        PosServer server = new PosServer(args.length > 0 ? Integer.parseInt(args[0]) : 55056).start();
        System.out.println("POS server stand-in listening on port " + server.port());
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String out;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                status = 405;
                out = "POST only";
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                while (body.startsWith("\"")) body = JsonParser.parseString(body).getAsString().trim();
                JsonObject request = JsonParser.parseString(
                        new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8)).getAsJsonObject();
                String reply = gson.toJson(answer(request));
                out = "\"" + Base64.getEncoder().encodeToString(reply.getBytes(StandardCharsets.UTF_8)) + "\"";
            }
        } catch (RuntimeException e) {
            status = 400;
            out = "unreadable request: " + e;
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The reply envelope around the Data of one request. */
    Map<String, Object> answer(JsonObject request) {
        String type = s(request, "Type").toUpperCase();
        String client = s(request, "ClientID");
        JsonElement list = get(request, "Data");
        JsonObject d = list != null && list.isJsonArray() && ((JsonArray) list).size() > 0
                && ((JsonArray) list).get(0).isJsonObject() ? ((JsonArray) list).get(0).getAsJsonObject() : new JsonObject();
        Object data;
        String error = "";
        synchronized (state) {
            try {
                data = dispatch(type, client, d);
            } catch (PosError e) {
                error = e.getMessage();
                data = ARRAY_TYPES.contains(type) ? List.of() : Map.of();
            }
        }
        return m("PosID", client, "DateString", s(request, "Date"), "Type", type, "Result", error.isEmpty(),
                "ErrorInfo", m("ErrorCode", error.isEmpty() ? 0 : 1, "ErrorText", error),
                "MessageInfo", m("MessageID", 0, "MessageText", ""), "Data", data);
    }

    /** An answer with ErrorCode 1 and this ErrorText. */
    static class PosError extends RuntimeException {
        PosError(String text) {
            super(text);
        }
    }

    // ---------------------------------------------------------------- the request Types

    private Object dispatch(String type, String client, JsonObject d) {
        State.Config cfg = state.config;
        switch (type) {
            // ---- device, login, master data
            case "CHECKID": {
                String id = s(d, "ID").isEmpty() ? client : s(d, "ID");
                if (id.isEmpty()) throw new PosError("Keine Geräte-ID");
                state.clients.add(id);
                return m();
            }
            case "GETWORKSTATIONS":
                if (state.workstations.isEmpty()) throw new PosError("Keine Arbeitsstation eingerichtet");
                return new ArrayList<>(state.workstations);
            case "CHECKLOGIN": {
                if (!state.clients.contains(client)) throw new PosError("Gerät " + client + " ist nicht registriert");
                State.Waiter waiter = null;
                for (State.Waiter w : state.waiters) if (w.password.equals(s(d, "Password"))) waiter = w;
                if (waiter == null) throw new PosError("Falsches Passwort");
                if (!state.workstations.contains(s(d, "Workstation"))) throw new PosError("Unbekannte Arbeitsstation");
                Session session = new Session();
                session.waiter = waiter.name;
                session.workstation = s(d, "Workstation");
                state.sessions.put(client, session);
                return m();
            }
            case "GETMASTERDATA": {
                List<Object> pts = new ArrayList<>(), prs = new ArrayList<>(), iht = new ArrayList<>(), ct = new ArrayList<>();
                for (PaymentType p : state.paymentTypes) pts.add(m("PTID", p.id));
                for (String p : state.printers) prs.add(m("PID", p));
                for (InHouseText t : state.inHouseTexts) iht.add(m("IHTID", t.id));
                for (String t : state.cancellationTexts) ct.add(m("CTID", t));
                return m("SnackModus", cfg.snackModus, "AskCancellationReason", cfg.askCancellationReason,
                        "AskNumberOfPersons", cfg.askNumberOfPersons, "InstantPaymentMethod1", cfg.instantPaymentMethod1,
                        "InstantPaymentMethod2", cfg.instantPaymentMethod2, "InstantPaymentMethod3", cfg.instantPaymentMethod3,
                        "TablePlanName", cfg.tablePlanName, "TablePlanCount", state.tablePlans.size(),
                        "CountOfCours", cfg.countOfCourses, "PaymentTypes", pts, "Printers", prs, "InHouseTexts", iht,
                        "CancellationTexts", ct);
            }
            case "LOGOUT":
                state.sessions.remove(client);
                for (Operation o : state.operations.values()) if (client.equals(o.lockedBy)) o.lockedBy = null;
                return m();

            // ---- operations
            case "GETALLOPERATION": {
                List<Object> rows = new ArrayList<>();
                for (Operation o : state.operations.values()) {
                    if (o.splitOf != 0) continue;
                    rows.add(m("PID", o.pid, "TName", o.tName, "Saldo", o.saldo(), "Owner", o.owner,
                            "Color", color(o, client), "Pinned", o.pinned));
                }
                return rows;
            }
            case "CREATEOPERATION": {
                String name = s(d, "TName").trim();
                Operation o = name.isEmpty() ? null : state.operation(name);
                if (o != null) {
                    checkLock(o, client);
                } else {
                    o = new Operation();
                    o.pid = state.nextPid++;
                    o.tName = name.isEmpty() ? "#" + o.pid : name;
                    Session session = state.sessions.get(client);
                    o.owner = session == null ? "" : session.waiter;
                    o.snack = b(d, "Snackmodus");
                    o.persons = i(d, "NumberOfPersons");
                    state.operations.put(o.pid, o);
                }
                if (b(d, "WLock")) o.lockedBy = client;
                use(client, o);
                return List.of(head(o));
            }
            case "OPENOPERATION": {
                Operation o = op(d, "PID", client);
                o.lockedBy = client;
                use(client, o);
                return List.of(head(o));
            }
            case "GETOPERATION": {
                Operation o = find(d, "PID");
                Map<String, Object> h = head(o);
                List<Object> rows = new ArrayList<>();
                for (Booking b : o.bookings) rows.add(booking(b));
                h.put("BookingData", rows);
                return List.of(h);
            }
            case "CLOSEOPERATION": {
                // Closing an operation that is already gone (billed, emptied) is no error.
                Operation o = state.operations.get(i(d, "PID"));
                if (o != null) release(o, client);
                return m();
            }
            case "CHANGEOPERATION": {
                Operation from = op(d, "FromPID", client), to = op(d, "ToPID", client);
                if (from == to) throw new PosError("Vorgang " + to.tName + " ist bereits der aktuelle Vorgang");
                to.bookings.addAll(from.bookings);
                state.operations.remove(from.pid);
                to.lockedBy = client;
                use(client, to);
                return List.of(head(to));
            }
            case "PIN":
            case "UNPIN":
                op(d, "PID", client).pinned = type.equals("PIN");
                return m();
            case "SETTAKEAWAY": {
                Operation o = op(d, "PID", client);
                o.takeAway = !o.takeAway;
                for (Booking b : o.bookings) if (b.bonNr == 0) b.takeAway = o.takeAway;
                return m();
            }
            case "GETPRICELISTS": {
                List<Object> rows = new ArrayList<>();
                for (State.PriceList p : state.priceLists) rows.add(m("PricelistID", p.id, "Pricelist", p.name));
                return rows;
            }
            case "SETPRICELISTS": {
                Operation o = op(d, "PID", client);
                String id = s(d, "PricelistID");
                if (!id.isEmpty() && state.priceList(id) == null) throw new PosError("Preisliste " + id + " unbekannt");
                o.priceListId = id;
                return m("Info", info(o));
            }
            case "GETCOURSECALL":
                return m("listCourse", courses(find(d, "PID")));
            case "COURSECALL": {
                Operation o = op(d, "ProcessID", client);
                int c = i(d, "Course");
                if (c < 1 || c > cfg.countOfCourses) throw new PosError("Gang " + s(d, "Course") + " gibt es nicht");
                o.courseCalled[c] = new SimpleDateFormat("HH:mm").format(new Date());
                for (Booking b : o.bookings) if (b.course.equals(String.valueOf(c))) b.courseCall = true;
                state.printed.add("Gang " + c + " abgerufen: " + o.tName);
                return m("listCourse", courses(o));
            }
            case "SETDISCOUNTOPERATION": {
                Operation o = op(d, "PID", client);
                double p = n(d, "DISCOUNT");
                if (p < 0 || p > 100) throw new PosError("Rabatt muss zwischen 0 und 100 % liegen");
                o.discount = p;
                for (Booking b : o.bookings) if (b.discountable) b.discount = (int) Math.round(p);
                return bookResult(o, null);
            }
            case "SETINHOUSEOPERATION": {
                Operation o = op(d, "PID", client);
                InHouseText t = inHouse(d);
                o.inHouseText = t.id;
                for (Booking b : o.bookings) b.inHouse = t.id;
                return bookResult(o, null);
            }
            case "TICKET": {
                Operation o = op(d, "PID", client);
                StringBuilder lines = new StringBuilder();
                int bonNr = state.nextBonNr;
                for (Booking b : o.bookings) {
                    if (b.bonNr != 0) continue;
                    b.bonNr = bonNr;
                    lines.append(", ").append(num(b.qty)).append(" x ").append(b.text);
                }
                if (lines.length() > 0) {
                    state.nextBonNr++;
                    state.printed.add("Bon " + bonNr + " " + o.tName + ": " + lines.substring(2));
                }
                release(o, client);
                return m();
            }

            // ---- articles and bookings
            case "GETHGUGART": {
                Operation o = current(client);
                List<Object> groups = new ArrayList<>();
                for (State.MainGroup g : state.mainGroups) {
                    List<Object> subs = new ArrayList<>();
                    for (State.SubGroup sg : g.subGroups) subs.add(m("SGrp", sg.name, "Items", items(sg.articles, o)));
                    groups.add(m("MGrp", g.name, "BColor", g.color, "SGrps", subs));
                }
                return groups;
            }
            case "GETRUNNER":
                return items(state.runnerList, current(client));
            case "GETMULTIITEMS": {
                Article a = article(s(d, "AID"));
                if (a.variants.isEmpty()) throw new PosError(a.text + " hat keine Varianten");
                return items(a.variants, current(client));
            }
            case "CHECKBOOKITEM": {
                Article a = article(s(d, "ArticleID"));
                List<Object> texts = new ArrayList<>();
                for (State.AddText t : a.forceTexts) texts.add(m("AdditionalText", t.text, "AdditionalTextValue", t.value));
                List<Double> p = a.portions;
                return m("FromAge", a.fromAge, "PriceCalculation", !a.priceUnit.isEmpty(),
                        "PriceCalculationUnit", a.priceUnit, "PriceCalculationText", a.priceUnitText,
                        "IsPortion", p.size() == 3, "PortionSmall", p.size() == 3 ? p.get(0) : 0.0,
                        "PortionNormal", p.size() == 3 ? p.get(1) : 0.0, "PortionGreat", p.size() == 3 ? p.get(2) : 0.0,
                        "ArticleKit", a.kit, "Serialnumber", a.serialNumber, "ForceTexts", !texts.isEmpty(),
                        "ForceTextsArray", texts);
            }
            case "BOOKITEM": {
                Operation o = op(d, "PID", client);
                Article a = article(s(d, "ArticleID"));
                if (a.fromAge > 0 && !b(d, "FromAge")) throw new PosError("Alter (ab " + a.fromAge + ") nicht bestätigt");
                if (a.kit || a.serialNumber) throw new PosError(a.text + " nur an der Hauptkasse buchbar");
                double qty = n(d, "Quantity");
                if (qty == 0) throw new PosError("Menge fehlt");
                Booking base = null;
                if (i(d, "BaseBID") != 0) {
                    base = o.booking(i(d, "BaseBID"));
                    if (base == null || base.cancel) throw new PosError("Grundbuchung " + s(d, "BaseBID") + " nicht gefunden");
                }
                double catalog = state.price(a, o), unit;
                if (n(d, "SpecialPrice") > 0) unit = n(d, "SpecialPrice");
                else if (!a.priceUnit.isEmpty()) unit = catalog * n(d, "CalculatedQuantity");
                else unit = catalog != 0 ? catalog : n(d, "Price");
                Booking b = newBooking(o, 1, a.nr, a.text, qty, State.round(unit + n(d, "AdditionalTextValue")), a.discountable);
                b.addText = s(d, "AdditionalText");
                b.course = s(d, "Course").trim();
                b.courseCall = b(d, "CourseCall") || called(o, b.course);
                if (base != null) {
                    b.additionalItem = true;
                    b.baseBid = base.bid;
                }
                Map<String, Object> r = bookResult(o, b);
                r.put("ForcedAdditionals", base == null && a.forcedAdditionals > 0);
                r.put("ForcedAdditionalsCount", base == null ? a.forcedAdditionals : 0);
                return r;
            }
            case "GETADDITIONALITEMS": {
                Article a = article(s(d, "ArticleID"));
                int g = i(d, "GroupType");
                if (g < 1 || g > a.additionalGroups.size()) throw new PosError("Keine Zusatzartikel für " + a.text);
                return items(a.additionalGroups.get(g - 1), current(client));
            }
            case "CHECKARTICLE": {
                String code = s(d, "ArticleNr").trim();
                for (Article a : state.articles)
                    if (a.nr.equals(code) || a.barcode.equals(code))
                        return m("AID", a.nr, "Billtext", a.text, "Price", state.price(a, current(client)));
                throw new PosError("Artikel " + code + " nicht gefunden");
            }
            case "GETARTICLEINFO": {
                Article a = article(s(d, "ArticleID"));
                return m("ArtikelNr", a.nr, "Price", state.price(a, current(client)), "AdditionalInfo", a.info,
                        "Billtext", a.text, "Runnerlist", state.runnerList.contains(a.nr));
            }
            case "SETRUNNER":
            case "UNSETRUNNER": {
                Article a = article(s(d, "ArticleID"));
                state.runnerList.remove(a.nr);
                if (type.equals("SETRUNNER")) state.runnerList.add(a.nr);
                return m();
            }
            case "SETPRICE": {
                Operation o = op(d, "PID", client);
                Booking b = line(o, d);
                if (b.bType != 1) throw new PosError("Der Preis von " + b.text + " ist fest");
                if (n(d, "Price") < 0) throw new PosError("Preis darf nicht negativ sein");
                for (Booking x : withStornos(o, b)) x.ePrice = State.round(n(d, "Price"));
                return bookResult(o, b);
            }
            case "SETDISCOUNT": {
                Operation o = op(d, "PID", client);
                Booking b = line(o, d);
                double p = n(d, "Discount");
                if (!b.discountable) throw new PosError(b.text + " ist nicht rabattierbar");
                if (p < 0 || p > 100) throw new PosError("Rabatt muss zwischen 0 und 100 % liegen");
                for (Booking x : withStornos(o, b)) x.discount = (int) Math.round(p);
                return bookResult(o, b);
            }
            case "SETLOSS": {
                Operation o = op(d, "PID", client);
                Booking b = line(o, d);
                for (Booking x : withStornos(o, b)) x.loss = true;
                return bookResult(o, b);
            }
            case "GETINHOUSETEXTS": {
                List<Object> rows = new ArrayList<>();
                for (InHouseText t : state.inHouseTexts) rows.add(m("IHTID", t.id, "IHTText", t.text));
                return rows;
            }
            case "SETINHOUSE": {
                Operation o = op(d, "PID", client);
                Booking b = line(o, d);
                int id = inHouse(d).id;
                for (Booking x : withStornos(o, b)) x.inHouse = id;
                return bookResult(o, b);
            }
            case "GETADDITIONALTEXTS": {
                Booking b = line(find(d, "PID"), d);
                List<Object> texts = new ArrayList<>();
                for (State.AddText t : state.additionalTexts)
                    texts.add(m("AdditionalText", t.text, "AdditionalTextValue", t.value));
                return m("DisplayText", b.text, "AdditionalTexts", texts);
            }
            case "SETADDITIONALTEXT": {
                Booking b = line(op(d, "PID", client), d);
                b.addText = s(d, "Text");
                b.addValue = State.round(b.addValue + n(d, "AdditionalTextValue"));
                return m();
            }
            case "CHECKCANCELBOOK": {
                Booking b = line(op(d, "PID", client), d);
                return m("AskWithdrawal", b.bonNr != 0, "AskQuantity", b.remaining() > 1,
                        "AskCancellationReason", cfg.askCancellationReason);
            }
            case "CANCELBOOK": {
                Operation o = op(d, "PID", client);
                Booking b = line(o, d);
                double q = n(d, "Quantity") > 0 ? n(d, "Quantity") : b.remaining();
                if (q > b.remaining()) throw new PosError("Nur " + num(b.remaining()) + " x " + b.text + " stornierbar");
                Booking last;
                if (b.bonNr == 0) {
                    // not yet sent to the kitchen: reduce or remove the line (with its additional items)
                    if (q < b.qty) {
                        b.addValue = State.round(b.addValue * (b.qty - q) / b.qty);
                        b.qty -= q;
                        last = b;
                    } else {
                        o.bookings.removeIf(x -> x == b || x.baseBid == b.bid && x.additionalItem);
                        last = null;
                    }
                } else {
                    last = b.copy(state.nextBid++, -q);
                    last.cancel = true;
                    last.cancelOf = b.bid;
                    last.addText = s(d, "Text");
                    b.cancelled += q;
                    o.bookings.add(last);
                }
                return bookResult(o, last);
            }
            case "BOOKTIP": {
                Operation o = op(d, "PID", client);
                if (n(d, "PRICE") <= 0) throw new PosError("Trinkgeld muss größer als 0 sein");
                return bookResult(o, newBooking(o, 2, "", "Trinkgeld", 1, State.round(n(d, "PRICE")), false));
            }
            case "BOOKVOUCHER": {
                Operation o = op(d, "PID", client);
                State.Voucher v = null;
                for (State.Voucher x : state.vouchers) if (x.id == i(d, "VOUCHERID")) v = x;
                if (v == null) throw new PosError("Gutschein " + s(d, "VOUCHERID") + " unbekannt");
                if (v.redeemed) throw new PosError("Gutschein " + v.id + " ist bereits eingelöst");
                v.redeemed = true;
                return bookResult(o, newBooking(o, 3, "", "Gutschein " + v.id, 1, -v.value, false));
            }
            case "GETDEPOSITS": {
                List<Object> rows = new ArrayList<>();
                for (Article a : state.articles)
                    if (a.deposit) rows.add(m("PID", rows.size() + 1, "ArticleID", Integer.parseInt(a.nr),
                            "ArticleNr", a.nr, "Billtext", a.text, "Price", a.price));
                return rows;
            }
            case "BOOKDEPOSIT": {
                Operation o = op(d, "PID", client);
                Article a = article(s(d, "ArticleID"));
                if (!a.deposit) throw new PosError(a.text + " ist kein Pfandartikel");
                if (n(d, "Quantity") == 0) throw new PosError("Menge fehlt");
                Booking b = newBooking(o, 4, a.nr, a.text, n(d, "Quantity"), a.price, false);
                b.course = s(d, "course").trim();
                b.courseCall = b(d, "courseCall");
                return bookResult(o, b);
            }

            // ---- billing
            case "CHECKBILL":
            case "CHECKBILLWITHLOCK": {
                Operation o = op(d, "PID", client);
                if (o.bookings.isEmpty()) throw new PosError("Vorgang " + o.tName + " hat keine Buchungen");
                PaymentType pt = payment(d);
                if (type.equals("CHECKBILLWITHLOCK")) o.lockedBy = client;
                List<Object> nulls = new ArrayList<>();
                for (Booking b : zeroPriced(o)) nulls.add(booking(b));
                double saldo = o.saldo();
                Customer c = state.customer(o.customerId);
                return m("ZeroPriceItems", !nulls.isEmpty(), "ServiceCharge", cfg.serviceCharge && saldo > 0,
                        "ServiceChargeEnter", cfg.serviceChargeEnter,
                        "ServiceChargeAmount", State.round(Math.max(saldo, 0) * cfg.serviceChargePercent / 100),
                        "InvoiceNegativ", saldo < 0, "BookingsNull", nulls, "InvoiceAmount", saldo,
                        "PaymentType", pt.paymentType, "PaymentInfo", pt.paymentInfo, "EBonDefault", cfg.eBonDefault,
                        "Auswahl", cfg.auswahl, "EMailAbfrage", cfg.eMailAbfrage, "EMailadresse", c == null ? "" : c.mail);
            }
            case "CREATEBILL":
                return createBill(op(d, "PID", client), d, client);
            case "PRINTLASTBILL": {
                if (state.bills.isEmpty()) throw new PosError("Keine Rechnung vorhanden");
                Bill bill = state.bills.get(state.bills.size() - 1);
                state.printed.add("Rechnung " + bill.billNr + " (Nachdruck) auf " + printer(""));
                return m();
            }
            case "GETBILLSCOPY": {
                List<Object> rows = new ArrayList<>();
                for (Bill bill : state.bills)
                    rows.add(0, m("PID", bill.billNr, "BillNr", String.valueOf(bill.billNr), "BillDate", bill.date,
                            "TName", bill.tName, "Customer", bill.customer, "Saldo", bill.saldo));
                return rows;
            }
            case "PRINTBILLCOPY": {
                for (Bill bill : state.bills) {
                    if (bill.billNr != i(d, "PID")) continue;
                    state.printed.add("Rechnungskopie " + bill.billNr + (b(d, "HospitalityReceipt") ? " mit Bewirtungsbeleg" : "")
                            + " auf " + printer(""));
                    return m();
                }
                throw new PosError("Rechnung " + s(d, "PID") + " nicht gefunden");
            }
            case "QRPRINT":
                if (s(d, "QRCode").isEmpty()) throw new PosError("Kein QR-Code");
                state.printed.add("QR-Code " + s(d, "QRCode") + " auf " + printer(""));
                return m();

            // ---- split
            case "SPLITSTART":
            case "SPLITSTARTWITHLOCK": {
                Operation from = op(d, "PID", client);
                if (from.splitOf != 0) throw new PosError("Vorgang " + from.tName + " ist selbst ein Split");
                if (from.bookings.isEmpty()) throw new PosError("Vorgang " + from.tName + " hat keine Buchungen");
                if (type.equals("SPLITSTARTWITHLOCK")) from.lockedBy = client;
                Operation to = null;
                for (Operation o : state.operations.values()) if (o.splitOf == from.pid) to = o;
                if (to == null) {
                    to = new Operation();
                    to.pid = state.nextPid++;
                    to.tName = from.tName + "/" + to.pid;
                    to.owner = from.owner;
                    to.splitOf = from.pid;
                    to.takeAway = from.takeAway;
                    to.customerId = from.customerId;
                    state.operations.put(to.pid, to);
                }
                to.lockedBy = client;
                return split(from, to, "");
            }
            case "SPLITBOOKING": {
                Operation from = op(d, "BookingFromPID", client), to = op(d, "BookingToPID", client);
                if (from.splitOf != to.pid && to.splitOf != from.pid) throw new PosError("Kein Split zwischen diesen Vorgängen");
                Booking b = line(from, d);
                if (b.additionalItem) throw new PosError("Zusatzartikel werden mit ihrem Artikel verschoben");
                double q = n(d, "Qty") > 0 ? n(d, "Qty") : b.remaining();
                if (q > b.remaining()) throw new PosError("Nur " + num(b.remaining()) + " x " + b.text + " verschiebbar");
                if (q == b.qty) {
                    List<Booking> moved = new ArrayList<>();
                    for (Booking x : from.bookings) if (x == b || x.additionalItem && x.baseBid == b.bid) moved.add(x);
                    from.bookings.removeAll(moved);
                    to.bookings.addAll(moved);
                } else {
                    to.bookings.add(b.copy(state.nextBid++, q));
                    b.addValue = State.round(b.addValue * (b.qty - q) / b.qty);
                    b.qty -= q;
                }
                return from.splitOf == 0 ? split(from, to, "Booking") : split(to, from, "Booking");
            }
            case "SPLITEND": {
                Operation from = state.operations.get(i(d, "FromPID")), to = state.operations.get(i(d, "ToPID"));
                if (to != null && to.splitOf != 0) {
                    if (from != null) {
                        from.bookings.addAll(to.bookings);
                        from.bookings.sort((x, y) -> Integer.compare(x.bid, y.bid));
                    }
                    state.operations.remove(to.pid);
                }
                if (from != null) release(from, client);
                return m();
            }

            // ---- customers
            case "GETCUSTOMERS": {
                List<Object> rows = new ArrayList<>();
                for (Customer c : state.customers) rows.add(customer(c));
                return m("Customers", rows);
            }
            case "SETCUSTOMER": {
                Operation o = op(d, "PID", client);
                Customer c = state.customer(s(d, "CustomerID"));
                if (c == null) throw new PosError("Kunde " + s(d, "CustomerID") + " nicht gefunden");
                o.customerId = c.id;
                return m("Info", info(o));
            }
            case "CREATECUSTOMER": {
                String name = (s(d, "Prename") + " " + s(d, "Name1")).trim();
                if (name.isEmpty()) name = s(d, "Shortname").trim();
                if (name.isEmpty()) throw new PosError("Name fehlt");
                Customer c = new Customer();
                c.id = "K" + (1001 + state.customers.size());
                c.line1 = name;
                c.line2 = (s(d, "Street") + ", " + s(d, "ZIP") + " " + s(d, "City")).trim();
                c.mail = s(d, "Mail");
                state.customers.add(c);
                return m();
            }
            case "CHECKCUSTOMERCARD": {
                String scan = s(d, "Scan").trim();
                for (Customer c : state.customers) if (c.card.equals(scan) || c.id.equals(scan)) return customer(c);
                throw new PosError("Kundenkarte " + scan + " unbekannt");
            }

            // ---- table plans
            case "GETCURRENTTP_HASH":
            case "GETLI_TISCHPLAN":
            case "GETAL_TISCHPLAN":
            case "GETSP_TISCHPLAN": {
                List<Object> plans = new ArrayList<>();
                for (TablePlan p : state.tablePlans) {
                    if (type.equals("GETSP_TISCHPLAN") && !p.name.equals(s(d, "TischPlanName"))) continue;
                    Map<String, Object> row = m("TischPlanName", p.name);
                    if (!type.equals("GETSP_TISCHPLAN")) row.put("Hash", p.hash);
                    if (type.equals("GETAL_TISCHPLAN")) row.put("Bild", p.image);
                    if (type.equals("GETAL_TISCHPLAN") || type.equals("GETSP_TISCHPLAN")) {
                        List<Object> pos = new ArrayList<>();
                        for (State.Position t : p.positions)
                            pos.add(m("Tischname", t.table, "POSX", t.x, "POSY", t.y, "POSW", t.w, "POSH", t.h));
                        row.put("Positions", pos);
                    }
                    plans.add(row);
                }
                if (plans.isEmpty() && type.equals("GETSP_TISCHPLAN"))
                    throw new PosError("Tischplan " + s(d, "TischPlanName") + " nicht gefunden");
                return m("List", plans);
            }
            default:
                throw new PosError("Unbekannter Typ " + type);
        }
    }

    private Map<String, Object> createBill(Operation o, JsonObject d, String client) {
        if (o.bookings.isEmpty()) throw new PosError("Vorgang " + o.tName + " hat keine Buchungen");
        if (!zeroPriced(o).isEmpty()) throw new PosError("Vorgang " + o.tName + " enthält Artikel ohne Preis");
        PaymentType pt = payment(d);
        double serviceCharge = b(d, "ServicechargeAccept") ? State.round(n(d, "Servicecharge")) : 0;
        double total = State.round(o.saldo() + serviceCharge);
        if (total < 0 && !b(d, "InvoiceNegativOK")) throw new PosError("Negativer Rechnungsbetrag nicht bestätigt");
        Bill bill = new Bill();
        bill.billNr = state.nextBillNr++;
        bill.pid = o.pid;
        bill.tName = o.tName;
        Customer c = state.customer(o.customerId);
        bill.customer = c == null ? "" : c.line1;
        bill.date = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
        bill.paymentTypeId = pt.id;
        bill.paymentType = get(d, "PaymentType") != null ? i(d, "PaymentType") : pt.paymentType;
        bill.transactionId = s(d, "TransactionID");
        Session session = state.sessions.get(client);
        bill.workstation = !s(d, "Workstation").isEmpty() ? s(d, "Workstation") : session == null ? "" : session.workstation;
        bill.printer = printer(s(d, "PrinterId"));
        bill.eMail = s(d, "EMail");
        bill.auswahl = i(d, "AuswahlID");
        bill.serviceCharge = serviceCharge;
        bill.saldo = total;
        bill.drawerOpened = b(d, "KassenLadeOeffnen");
        bill.guestReceipt = b(d, "ReceiptForGuestExpenses");
        for (Booking b : o.bookings) {
            if (b.cancel || b.remaining() == 0) continue;
            bill.bookings.add(m("ItemNr", b.itemNr, "BText", b.text, "Qty", b.remaining(), "EPrice", b.ePrice,
                    "GPrice", b.value(b.remaining()), "AddText", b.addText, "Cancel", false));
        }
        if (serviceCharge != 0)
            bill.bookings.add(m("ItemNr", "", "BText", "Servicegebühr", "Qty", 1.0, "EPrice", serviceCharge,
                    "GPrice", serviceCharge, "AddText", "", "Cancel", false));
        if (total < 0 && b(d, "CreateVoucher")) {
            State.Voucher v = new State.Voucher();
            for (State.Voucher x : state.vouchers) v.id = Math.max(v.id, x.id);
            v.id++;
            v.value = -total;
            state.vouchers.add(v);
            bill.voucherId = v.id;
        }
        bill.qrCode = bill.auswahl == 1 ? "EBON:" + bill.billNr : "";
        if (bill.auswahl == 2) state.printed.add("Rechnung " + bill.billNr + " per E-Mail an " + bill.eMail);
        else if (bill.auswahl == 0) state.printed.add("Rechnung " + bill.billNr + " auf " + bill.printer
                + (bill.guestReceipt ? " mit Bewirtungsbeleg" : ""));
        state.bills.add(bill);
        state.operations.remove(o.pid);
        return m("Saldo", total, "BillNr", String.valueOf(bill.billNr), "Bookings", bill.bookings, "QRCode", bill.qrCode);
    }

    // ---------------------------------------------------------------- state helpers

    /** The operation of key for a change: it must exist and not be locked by another client. */
    private Operation op(JsonObject d, String key, String client) {
        Operation o = find(d, key);
        checkLock(o, client);
        return o;
    }

    private Operation find(JsonObject d, String key) {
        Operation o = state.operations.get(i(d, key));
        if (o == null) throw new PosError("Vorgang " + s(d, key) + " nicht gefunden");
        return o;
    }

    private static void checkLock(Operation o, String client) {
        if (o.lockedBy != null && !o.lockedBy.equals(client))
            throw new PosError("Vorgang " + o.tName + " ist an einem anderen Gerät geöffnet");
    }

    /** Releases the client's lock; an operation without bookings is deleted. */
    private void release(Operation o, String client) {
        if (client.equals(o.lockedBy)) o.lockedBy = null;
        if (o.bookings.isEmpty()) state.operations.remove(o.pid);
    }

    private void use(String client, Operation o) {
        Session session = state.sessions.get(client);
        if (session != null) session.currentPid = o.pid;
    }

    /** The operation the client works on (its prices follow that operation's price list), or null. */
    private Operation current(String client) {
        Session session = state.sessions.get(client);
        return session == null ? null : state.operations.get(session.currentPid);
    }

    private Booking line(Operation o, JsonObject d) {
        Booking b = o.booking(i(d, "BID"));
        if (b == null) throw new PosError("Buchung " + s(d, "BID") + " nicht gefunden");
        if (b.cancel) throw new PosError("Eine Stornobuchung kann nicht geändert werden");
        return b;
    }

    /** A line and its storno lines, which follow its price, discount, loss and in-house changes. */
    private static List<Booking> withStornos(Operation o, Booking b) {
        List<Booking> list = new ArrayList<>();
        for (Booking x : o.bookings) if (x == b || x.cancel && x.cancelOf == b.bid) list.add(x);
        return list;
    }

    private Article article(String nr) {
        Article a = state.article(nr.trim());
        if (a == null) throw new PosError("Artikel " + nr + " nicht gefunden");
        return a;
    }

    private InHouseText inHouse(JsonObject d) {
        InHouseText t = state.inHouseText(i(d, "INHOUSETEXTID"));
        if (t == null) throw new PosError("Haustext " + s(d, "INHOUSETEXTID") + " unbekannt");
        return t;
    }

    private PaymentType payment(JsonObject d) {
        PaymentType pt = state.paymentType(s(d, "PaymentTypeID"));
        if (pt == null) throw new PosError("Zahlungsart " + s(d, "PaymentTypeID") + " unbekannt");
        return pt;
    }

    private String printer(String id) {
        return !id.isEmpty() ? id : state.printers.isEmpty() ? "" : state.printers.get(0);
    }

    private Booking newBooking(Operation o, int type, String itemNr, String text, double qty, double ePrice, boolean discountable) {
        Booking b = new Booking();
        b.bid = state.nextBid++;
        b.bType = type;
        b.itemNr = itemNr;
        b.text = text;
        b.qty = qty;
        b.ePrice = ePrice;
        b.discountable = discountable;
        b.discount = discountable ? (int) Math.round(o.discount) : 0;
        b.inHouse = o.inHouseText;
        b.takeAway = o.takeAway;
        o.bookings.add(b);
        return b;
    }

    private List<Booking> zeroPriced(Operation o) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : o.bookings)
            if (b.bType == 1 && b.ePrice == 0 && !b.cancel && !b.loss && b.inHouse == 0 && b.remaining() > 0) list.add(b);
        return list;
    }

    private static boolean called(Operation o, String course) {
        return course.matches("[1-9]") && o.courseCalled[Integer.parseInt(course)] != null;
    }

    /** Plan/list colour: red = open on another device, orange = bookings not yet sent, green otherwise. */
    private static int color(Operation o, String client) {
        if (o.lockedBy != null && !o.lockedBy.equals(client)) return 0xE53935;
        for (Booking b : o.bookings) if (b.bonNr == 0) return 0xFB8C00;
        return 0x43A047;
    }

    private String info(Operation o) {
        List<String> parts = new ArrayList<>();
        Customer c = state.customer(o.customerId);
        if (c != null) parts.add("Kunde: " + c.line1);
        State.PriceList pl = state.priceList(o.priceListId);
        if (pl != null) parts.add("Preisliste: " + pl.name);
        if (o.discount != 0) parts.add("Rabatt " + num(o.discount) + " %");
        InHouseText t = state.inHouseText(o.inHouseText);
        if (t != null) parts.add("Hausbon: " + t.text);
        return String.join(", ", parts);
    }

    // ---------------------------------------------------------------- reply blocks

    private Map<String, Object> head(Operation o) {
        return m("PID", o.pid, "TName", o.tName, "Info", info(o), "Saldo", o.saldo(), "BookingCount", o.bookings.size(),
                "TakeAway", o.takeAway, "LastBooking", last(o), "ListCourse", courses(o));
    }

    private Map<String, Object> bookResult(Operation o, Booking changed) {
        return m("OperationSaldo", o.saldo(), "BookingCount", o.bookings.size(),
                "LastBooking", changed == null ? last(o) : booking(changed), "ForcedAdditionals", false,
                "ForcedAdditionalsCount", 0, "ListCourse", courses(o), "Info", info(o));
    }

    private static Map<String, Object> last(Operation o) {
        return booking(o.bookings.isEmpty() ? new Booking() : o.bookings.get(o.bookings.size() - 1));
    }

    private static Map<String, Object> booking(Booking b) {
        return m("BID", b.bid, "BType", b.bType, "ItemNr", b.itemNr, "BText", b.text, "Qty", b.qty, "EPrice", b.ePrice,
                "GPrice", b.gPrice(), "Discount", b.discount, "InHouseVoucher", b.inHouse, "BonNr", b.bonNr,
                "AddText", b.addText, "TakeAway", b.takeAway, "Discountable", b.discountable, "Cancel", b.cancel,
                "AdditionalItem", b.additionalItem, "Course", b.course, "CourseCall", b.courseCall);
    }

    private List<Object> courses(Operation o) {
        List<Object> list = new ArrayList<>();
        // Always the 8 course slots: the app's course column (Gang1-8) reads all eight entries.
        for (int c = 1; c <= 8; c++)
            list.add(m("Course", String.valueOf(c), "CourseTime", o.courseCalled[c] == null ? "" : o.courseCalled[c],
                    "CourseCall", String.valueOf(o.courseCalled[c] != null)));
        return list;
    }

    private List<Object> items(List<String> nrs, Operation o) {
        List<Object> list = new ArrayList<>();
        for (String nr : nrs) {
            Article a = state.article(nr);
            if (a != null) list.add(m("ANr", a.nr, "Text", a.text, "Price", state.price(a, o), "FColor", a.fColor,
                    "BColor", a.bColor, "Multi", !a.variants.isEmpty()));
        }
        return list;
    }

    /** Both sides of a split; the left side is the original operation. prefix "" (SPLITSTART) or "Booking". */
    private static Map<String, Object> split(Operation left, Operation right, String prefix) {
        String suffix = prefix.isEmpty() ? "" : "PID";
        return m(prefix + "FromPID", left.pid, prefix + "ToPID", right.pid, prefix + "FromTname", left.tName,
                prefix + "ToTname", right.tName, prefix + "FromSaldo", left.saldo(), prefix + "ToSaldo", right.saldo(),
                prefix + "From" + suffix + "Bookings", splitRows(left), prefix + "To" + suffix + "Bookings", splitRows(right));
    }

    private static List<Object> splitRows(Operation o) {
        List<Object> rows = new ArrayList<>();
        for (Booking b : o.bookings) {
            if (b.cancel || b.remaining() <= 0) continue;
            Map<String, Object> row = booking(b);
            row.remove("Course");
            row.remove("CourseCall");
            row.put("Qty", b.remaining());
            row.put("GPrice", b.value(b.remaining()));
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, Object> customer(Customer c) {
        return m("CustomerID", c.id, "Line1", c.line1, "Line2", c.line2);
    }

    // ---------------------------------------------------------------- JSON helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) map.put((String) kv[k], kv[k + 1]);
        return map;
    }

    /** A key of the request, matched without regard to case (the app sends "course" and "Course", "data" and "Data"). */
    private static JsonElement get(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null)
            for (Map.Entry<String, JsonElement> en : o.entrySet()) if (en.getKey().equalsIgnoreCase(key)) e = en.getValue();
        return e == null || e.isJsonNull() ? null : e;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double n(JsonObject o, String key) {
        String v = s(o, key).trim().replace(',', '.');
        try {
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new PosError("Ungültige Zahl für " + key + ": " + v);
        }
    }

    private static int i(JsonObject o, String key) {
        return (int) n(o, key);
    }

    private static boolean b(JsonObject o, String key) {
        return Boolean.parseBoolean(s(o, key).trim());
    }

    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
