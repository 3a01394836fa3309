package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in: the requests of dot-read: the textbook shelf and its books.
 * Input: section "dotreadBooks", the textbooks: book_id, book_name, icon, subject, grade_id, grade (its
 * title), publisher_id, publisher (its title), and pages [{page, page_url, mp3_url, unit, title,
 * pageDetail [{track_index, track_left, track_top, track_right, track_bottom, audio_start, audio_end,
 * track_translate}]}], is_free_book (1: the editors made it free), and for a textbook sold through the reader SDK
 * is_sdk_book 1 and its product (productId, title, subTitle, originPrice, bookId: the SDK's book). No book is
 * bought here. Each pupil's shelf (books added, the page last read) and last search are kept here.
 */
public class DotReadHandler {
    private final Store store;
    /** Per pupil: the books on the shelf by id (their added time and the page position last read). */
    private final Map<String, Map<String, JSONObject>> shelves = new ConcurrentHashMap<>();
    /** Per pupil: the book last searched (grade and publisher). */
    private final Map<String, JSONObject> searches = new ConcurrentHashMap<>();

    DotReadHandler(BackendServer server) {
        this.store = server.store();
        server.on("/dotread/shelf/get-books", this::shelf);
        server.on("/dotread/shelf/add-book", this::add);
        server.on("/dotread/shelf/remove-book", this::remove);
        server.on("/dotread/shelf/record-process", this::progress);
        server.on("/dotread/book/get-all-grade-publishers", r -> publishers());
        server.on("/dotread/book/get-grade-publisher-books", this::books);
        server.on("/dotread/book/get-book-items", this::items);
        server.on("/dotread/book/get-page-detail", this::page);
    }

    private JSONObject book(String id) throws JSONException {
        JSONArray books = store.list("dotreadBooks");
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).optString("book_id").equals(id)) {
                return books.getJSONObject(i);
            }
        }
        return null;
    }

    private Map<String, JSONObject> shelfOf(Store.Account account) {
        return shelves.computeIfAbsent(account.userId, k -> new LinkedHashMap<>());
    }

    private JSONObject shelf(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject search = searches.getOrDefault(account.userId, new JSONObject());
        JSONObject data = new JSONObject().put("userId", account.userId).put("studentId", account.userId)
                .put("last_search_grade_id", search.optInt("grade_id"))
                .put("last_search_publisher_id", search.optInt("publisher_id"))
                .put("last_search_grade_title", search.optString("grade"))
                .put("last_search_publisher_title", search.optString("publisher"));
        JSONArray items = new JSONArray();
        int n = 0;
        for (Map.Entry<String, JSONObject> entry : shelfOf(account).entrySet()) {
            JSONObject book = book(entry.getKey());
            JSONObject kept = entry.getValue();
            items.put(new JSONObject().put("id", ++n).put("shelf_id", n).put("book_id", entry.getKey())
                    .put("book_logo", book.optString("icon")).put("book_name", book.optString("book_name"))
                    .put("grade", book.optString("grade").replace("级", "级·")).put("publisher_name", book.optString("publisher"))
                    .put("added_at", kept.optString("added_at")).put("last_read_at", kept.optString("last_read_at"))
                    .put("last_read_page_index", kept.optInt("page"))
                    .put("all_page_count", book.optJSONArray("pages") == null ? 0 : book.getJSONArray("pages").length())
                    .put("is_free_book", book.optInt("is_free_book")).put("is_sdk_book", book.optInt("is_sdk_book")));
            product(items.getJSONObject(n - 1), book);
        }
        return BackendServer.success().put("data", data.put("shelfItems", items));
    }

    /** The product fields of a book that is sold (an SDK book): its productId, title, subTitle, originPrice and the SDK's bookId. */
    private static void product(JSONObject item, JSONObject book) throws JSONException {
        for (String field : new String[]{"productId", "title", "subTitle", "originPrice", "bookId"}) {
            item.put(field, book.optString(field));
        }
    }

    private JSONObject add(Request r) throws JSONException {
        Store.Account account = r.account();
        String id = r.param("bookid");
        if (account == null || book(id) == null) {
            return BackendServer.failure("no such book");
        }
        if (shelfOf(account).containsKey(id)) {
            return BackendServer.failure("课本已在书架上");
        }
        shelfOf(account).put(id, new JSONObject().put("added_at", String.valueOf(System.currentTimeMillis() / 1000)));
        return BackendServer.success();
    }

    private JSONObject remove(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null || shelfOf(account).remove(r.param("bookid", "")) == null) {
            return BackendServer.failure("课本不在书架上");
        }
        return BackendServer.success();
    }

    private JSONObject progress(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject kept = account == null ? null : shelfOf(account).get(r.param("bookid", ""));
        if (kept == null) {
            // a book not on the shelf keeps no progress
            return account == null ? BackendServer.failure("not logged in") : BackendServer.success();
        }
        kept.put("page", r.intParam("page", 0)).put("last_read_at", String.valueOf(System.currentTimeMillis() / 1000));
        return BackendServer.success();
    }

    /** The add page's grades: each from 1 to the highest a textbook has (the page takes a grade id as its place), with its textbooks' publishers. */
    private JSONObject publishers() throws JSONException {
        java.util.TreeMap<Integer, JSONArray> grades = new java.util.TreeMap<>();
        JSONArray books = store.list("dotreadBooks");
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int i = 0; i < books.length(); i++) {
            JSONObject b = books.getJSONObject(i);
            if (seen.add(b.optInt("grade_id") + "/" + b.optInt("publisher_id"))) {
                grades.computeIfAbsent(b.optInt("grade_id"), k -> new JSONArray()).put(new JSONObject()
                        .put("grade_id", b.optInt("grade_id")).put("grade", b.optString("grade"))
                        .put("publisher_id", b.optInt("publisher_id"))
                        .put("publisher", new JSONObject().put("id", b.optInt("publisher_id"))
                                .put("title", b.optString("publisher")).put("full_title", b.optString("publisher"))));
            }
        }
        JSONArray list = new JSONArray();
        for (int grade = 1; !grades.isEmpty() && grade <= grades.lastKey(); grade++) {
            list.put(new JSONObject().put("grade_id", grade).put("data", grades.getOrDefault(grade, new JSONArray())));
        }
        return BackendServer.success().put("data", new JSONObject().put("publishers", list));
    }

    private JSONObject books(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        int grade = r.intParam("grade", 0);
        int publisher = r.intParam("publisher", 0);
        JSONArray list = new JSONArray();
        JSONArray books = store.list("dotreadBooks");
        for (int i = 0; i < books.length(); i++) {
            JSONObject b = books.getJSONObject(i);
            if (b.optInt("grade_id") == grade && b.optInt("publisher_id") == publisher) {
                searches.put(account.userId, b);
                list.put(new JSONObject().put("book_id", b.optString("book_id")).put("book_name", b.optString("book_name"))
                        .put("icon", b.optString("icon")).put("subject", b.optString("subject"))
                        .put("item_name", b.optString("book_name")).put("subtitle", b.optString("grade"))
                        .put("had_added_to_shelf", shelfOf(account).containsKey(b.optString("book_id")) ? 1 : 0)
                        .put("is_sdk_book", b.optInt("is_sdk_book")).put("had_purchased_book", 0));
                product(list.getJSONObject(list.length() - 1), b);
            }
        }
        return BackendServer.success().put("data", new JSONObject().put("userId", account.userId)
                .put("studentId", account.userId).put("books", list));
    }

    private JSONObject items(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject book = book(r.param("bookid", ""));
        if (account == null || book == null) {
            return BackendServer.failure("no such book");
        }
        JSONObject kept = shelfOf(account).get(book.optString("book_id"));
        JSONArray pages = book.optJSONArray("pages") == null ? new JSONArray() : book.getJSONArray("pages");
        JSONArray range = new JSONArray();
        Map<String, JSONArray> units = new LinkedHashMap<>();
        for (int i = 0; i < pages.length(); i++) {
            JSONObject p = pages.getJSONObject(i);
            range.put(p.getInt("page"));
            units.computeIfAbsent(p.optString("unit"), k -> new JSONArray()).put(new JSONObject()
                    .put("book_id", book.optString("book_id")).put("bookitem_index", i).put("title", p.optString("title"))
                    .put("unit", p.optString("unit")).put("page", p.getInt("page")).put("page_index", i));
        }
        JSONArray items = new JSONArray();
        for (Map.Entry<String, JSONArray> unit : units.entrySet()) {
            items.put(new JSONObject().put("unit", unit.getKey()).put("data", unit.getValue()));
        }
        return BackendServer.success().put("data", new JSONObject().put("bookId", book.optString("book_id"))
                .put("lastReadPage", kept == null ? 0 : kept.optInt("page")).put("had_added_to_shelf", kept == null ? 0 : 1)
                .put("page_range", range).put("bookItems", items));
    }

    private JSONObject page(Request r) throws JSONException {
        JSONObject book = book(r.param("bookid", ""));
        JSONArray pages = book == null || book.optJSONArray("pages") == null ? new JSONArray() : book.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            JSONObject p = pages.getJSONObject(i);
            if (p.getInt("page") == r.intParam("page", -1)) {
                JSONArray details = p.optJSONArray("pageDetail") == null ? new JSONArray() : p.getJSONArray("pageDetail");
                JSONArray areas = new JSONArray();
                for (int j = 0; j < details.length(); j++) {
                    areas.put(new JSONObject(details.getJSONObject(j).toString()).put("page", p.getInt("page"))
                            .put("page_index", i).put("mp3_url", details.getJSONObject(j).optString("mp3_url", p.optString("mp3_url"))));
                }
                return BackendServer.success().put("data", new JSONObject().put("page", p.getInt("page")).put("page_index", i)
                        .put("page_url", p.optString("page_url")).put("mp3_url", p.optString("mp3_url")).put("pageDetail", areas));
            }
        }
        return BackendServer.failure("no such page");
    }
}
