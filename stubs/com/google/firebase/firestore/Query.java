// Stand-in for the Firebase Firestore client SDK: an in-process document store that is the game's
// server. A query: equality and less-than filters, one orderBy, a limit; documents without the
// filtered or ordered field are left out, as Firestore does.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Each filter, order or limit call returns a changed copy that Store.query runs.
 */
public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    static final class Filter {
        final String field;
        final boolean lessThan;
        final Object value;

        Filter(String field, boolean lessThan, Object value) {
            this.field = field;
            this.lessThan = lessThan;
            this.value = value;
        }
    }

    final String path;
    List<Filter> filters = new ArrayList<>();
    String orderField;
    Direction direction = Direction.ASCENDING;
    long limit = -1;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.filters = new ArrayList<>(filters);
        q.orderField = orderField;
        q.direction = direction;
        q.limit = limit;
        return q;
    }

    private Query where(String field, boolean lessThan, Object value) {
        Query q = copy();
        q.filters.add(new Filter(field, lessThan, Store.norm(value)));
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, false, value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, true, value);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderField = field;
        q.direction = direction;
        return q;
    }

    /**
     * Accepts zero or negatives, unlike the SDK, which throws when the limit is not positive.
     */
    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Task<QuerySnapshot> get() {
        final Query q = copy();
        return Store.later(() -> new QuerySnapshot(Store.query(q)));
    }
}
