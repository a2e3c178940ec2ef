// Stand-in for the restaurant's POS server (the app's back end, which cannot be had): the data it holds.
// Master data comes from stubs/pos-server/seed.json; operations, bookings, bills etc. are created at run time.
package posserver;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Everything the stand-in POS server holds. All fields are public so that tests can read (and, for a
 * test set-up, change) it; the server changes it only while holding this object's monitor.
 * Field names of the master data are the keys of seed.json.
 */
public class State {

    // ---- master data (seed.json) ----
    public List<String> workstations = new ArrayList<>();
    public List<Waiter> waiters = new ArrayList<>();
    public Config config = new Config();
    public List<PaymentType> paymentTypes = new ArrayList<>();
    public List<String> printers = new ArrayList<>();
    public List<InHouseText> inHouseTexts = new ArrayList<>();
    public List<String> cancellationTexts = new ArrayList<>();
    /** Texts offered for an additional text ("ZT", GETADDITIONALTEXTS). */
    public List<AddText> additionalTexts = new ArrayList<>();
    public List<MainGroup> mainGroups = new ArrayList<>();
    public List<Article> articles = new ArrayList<>();
    public List<PriceList> priceLists = new ArrayList<>();
    /** Article numbers on the runner (favourites) list. */
    public List<String> runnerList = new ArrayList<>();
    public List<Customer> customers = new ArrayList<>();
    public List<Voucher> vouchers = new ArrayList<>();
    public List<TablePlan> tablePlans = new ArrayList<>();

    // ---- run-time state ----
    /** Client ids registered by CHECKID. */
    public final Set<String> clients = new LinkedHashSet<>();
    /** Logged-in clients (CHECKLOGIN) by client id. */
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Open operations (incl. split targets) by PID; a billed or emptied operation is removed. */
    public final Map<Integer, Operation> operations = new LinkedHashMap<>();
    public final List<Bill> bills = new ArrayList<>();
    /** What went to a printer or out by e-mail (kitchen tickets, bills, copies, course calls), in order. */
    public final List<String> printed = new ArrayList<>();
    public int nextPid = 1, nextBid = 1, nextBonNr = 1, nextBillNr = 1001;

    public static class Config {
        public boolean snackModus, askCancellationReason, askNumberOfPersons;
        public String instantPaymentMethod1 = "", instantPaymentMethod2 = "", instantPaymentMethod3 = "";
        public String tablePlanName = "";
        public int countOfCourses;
        /** Service charge offered with CHECKBILL: percent of the saldo; enter = waiter may change it. */
        public boolean serviceCharge, serviceChargeEnter;
        public double serviceChargePercent;
        public boolean eBonDefault, auswahl, eMailAbfrage;
    }

    public static class Waiter { public String name, password; }

    /** PaymentType: 2 = card through the spos app (paymentInfo {"TerminalID":..}), 4 = Renbeza card client, else cash. */
    public static class PaymentType { public String id; public int paymentType; public String paymentInfo = ""; }

    public static class InHouseText { public int id; public String text; }

    public static class AddText { public String text; public double value; }

    public static class MainGroup { public String name; public long color; public List<SubGroup> subGroups = new ArrayList<>(); }

    public static class SubGroup { public String name; public List<String> articles = new ArrayList<>(); }

    public static class Article {
        public String nr, text, barcode = "", info = "";
        public double price;
        public long fColor, bColor = 0xFFFFFF;
        /** Minimum age (0 = none). */
        public int fromAge;
        /** Price is per unit (e.g. 100 g); the waiter enters the amount in that unit. */
        public String priceUnit = "", priceUnitText = "";
        /** Portion prices small, normal, great (empty = no portions). */
        public List<Double> portions = new ArrayList<>();
        /** Texts the waiter must pick from before booking (value = surcharge per unit). */
        public List<AddText> forceTexts = new ArrayList<>();
        /** Article numbers of the variants (non-empty = "Multi" article). */
        public List<String> variants = new ArrayList<>();
        /** Groups of additional items (ZA), group 1 first. */
        public List<List<String>> additionalGroups = new ArrayList<>();
        /** Number of additional items that must be booked with it. */
        public int forcedAdditionals;
        public boolean deposit, discountable = true, kit, serialNumber;
    }

    public static class PriceList { public String id, name; public Map<String, Double> prices = new LinkedHashMap<>(); }

    public static class Customer { public String id, line1, line2 = "", card = "", mail = ""; }

    public static class Voucher { public int id; public double value; public boolean redeemed; }

    public static class TablePlan {
        public String name;
        public List<Position> positions = new ArrayList<>();
        /** Base64 PNG and its hash, made at load time. */
        public transient String image, hash;
    }

    /** A table on the plan; x, y, w, h in percent of the image. */
    public static class Position { public String table; public double x, y, w, h; }

    public static class Session { public String waiter, workstation; public int currentPid; }

    public static class Operation {
        public int pid;
        public String tName, owner = "", customerId = "", priceListId = "";
        public boolean pinned, takeAway, snack;
        public int persons, inHouseText;
        public double discount;
        /** Client id holding the lock, null = free. */
        public String lockedBy;
        /** PID of the operation this one was split off (0 = ordinary operation). */
        public int splitOf;
        public final List<Booking> bookings = new ArrayList<>();
        /** Time ("HH:mm") a course was called, by course number; null = not called. */
        public final String[] courseCalled = new String[10];

        public double saldo() {
            double s = 0;
            for (Booking b : bookings) s += b.gPrice();
            return round(s);
        }

        public Booking booking(int bid) {
            for (Booking b : bookings) if (b.bid == bid) return b;
            return null;
        }
    }

    public static class Booking {
        /** bType: 1 article, 2 tip, 3 voucher, 4 deposit. */
        public int bid, bType, discount, inHouse, bonNr, baseBid, cancelOf;
        public String itemNr = "", text = "", addText = "", course = "";
        /** qty: negative on a storno line; cancelled: quantity cancelled by storno lines. */
        public double qty, ePrice, addValue, cancelled;
        public boolean takeAway, discountable, cancel, additionalItem, courseCall, loss;

        public double remaining() { return qty - cancelled; }

        /** Value of q of this line's quantity. */
        public double value(double q) {
            if (inHouse != 0 || loss || qty == 0) return 0;
            return round(ePrice * q * (100 - discount) / 100 + addValue * q / qty);
        }

        public double gPrice() { return value(qty); }

        Booking copy(int newBid, double q) {
            Booking c = new Booking();
            c.bid = newBid; c.bType = bType; c.discount = discount; c.inHouse = inHouse; c.bonNr = bonNr;
            c.baseBid = baseBid; c.itemNr = itemNr; c.text = text; c.addText = addText; c.course = course;
            c.qty = q; c.ePrice = ePrice; c.addValue = qty == 0 ? 0 : addValue * q / qty;
            c.takeAway = takeAway; c.discountable = discountable; c.additionalItem = additionalItem;
            c.courseCall = courseCall; c.loss = loss;
            return c;
        }
    }

    public static class Bill {
        public int billNr, pid;
        public String tName, customer, date, paymentTypeId, transactionId, workstation, printer, eMail, qrCode;
        public int paymentType, auswahl, voucherId;
        public double saldo, serviceCharge;
        public boolean drawerOpened, guestReceipt;
        /** The lines as shown on the bill (ItemNr, BText, Qty, EPrice, GPrice, AddText, Cancel). */
        public List<Map<String, Object>> bookings = new ArrayList<>();
    }

    static double round(double v) { return Math.round(v * 100) / 100.0; }

    /** Reads the seed file and makes the table-plan images. */
    static State load(String seedPath) {
        try (Reader r = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            State s = new Gson().fromJson(r, State.class);
            for (TablePlan p : s.tablePlans) s.drawPlan(p);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A small placeholder PNG: the tables as brown rectangles on a light floor. */
    private void drawPlan(TablePlan p) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF3EFE6));
        g.fillRect(0, 0, 200, 120);
        g.setColor(new Color(0x8D6E63));
        for (Position t : p.positions) g.fillRect((int) (t.x * 2), (int) (t.y * 1.2), (int) (t.w * 2), (int) (t.h * 1.2));
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        p.image = Base64.getEncoder().encodeToString(png.toByteArray());
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(png.toByteArray());
            md.update(new Gson().toJson(p.positions).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) hex.append(String.format("%02x", b));
            p.hash = hex.substring(0, 16);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- look-ups ----

    public Article article(String nr) {
        for (Article a : articles) if (a.nr.equals(nr)) return a;
        return null;
    }

    /** The open (not split-off) operation with this table name, or null. */
    public Operation operation(String tName) {
        for (Operation o : operations.values()) if (o.splitOf == 0 && o.tName.equals(tName)) return o;
        return null;
    }

    public PaymentType paymentType(String id) {
        for (PaymentType p : paymentTypes) if (p.id.equals(id)) return p;
        return null;
    }

    public InHouseText inHouseText(int id) {
        for (InHouseText t : inHouseTexts) if (t.id == id) return t;
        return null;
    }

    public Customer customer(String id) {
        for (Customer c : customers) if (c.id.equals(id)) return c;
        return null;
    }

    public PriceList priceList(String id) {
        for (PriceList p : priceLists) if (p.id.equals(id)) return p;
        return null;
    }

    /** Catalog price of an article in an operation (its active price list first). */
    double price(Article a, Operation o) {
        PriceList pl = o == null ? null : priceList(o.priceListId);
        Double p = pl == null ? null : pl.prices.get(a.nr);
        return p != null ? p : a.price;
    }
}
