package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action that splits the users into buckets: each bucket owns a range of bucket numbers and a
 * variant container. The experiment's seed is pushed into every bucket.
 */
public class BucketedAction extends Action {
    static final String BUCKETS = "buckets";
    static final String RANGE = "range";

    /** One bucket: a [min,max] range of bucket numbers, its container and the seed that places users. */
    public static class Bucket {
        final IntRange range;
        final ExperimentData data;
        Long seed;

        Bucket(IntRange range, ExperimentData data) {
            this.range = range;
            this.data = data;
        }

        public void setSeed(Long seed) {
            this.seed = seed;
        }

        public Long getSeed() {
            return seed;
        }

    }

    /** The buckets of the action. */
    public static class Bucketing {
        public final List<Bucket> items;

        Bucketing(List<Bucket> items) {
            this.items = Collections.unmodifiableList(items);
        }
    }

    private final Bucketing bucketing;

    BucketedAction(Bucketing bucketing) {
        super(null);
        this.bucketing = bucketing;
    }

    public static BucketedAction fromJson(JSONObject json, SdkContext callbacks) throws JSONException {
        List<Bucket> items = new ArrayList<Bucket>();
        JSONArray array = json.getJSONArray(BUCKETS);
        for (int i = 0; i < array.length(); i++) {
            JSONObject bucket = array.getJSONObject(i);
            items.add(new Bucket(IntRange.fromJson(bucket.getJSONArray(RANGE)),
                    ExperimentData.fromJson(bucket.getJSONObject(TARGET), callbacks)));
        }
        return new BucketedAction(new Bucketing(items));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Bucket bucket : bucketing.items) {
            array.put(new JSONObject().put(RANGE, bucket.range.toJson()).put(TARGET, bucket.data.toJson()));
        }
        return new JSONObject().put(BUCKETS, array);
    }

    public Bucketing getBucketing() {
        return bucketing;
    }

    @Override
    public List<TreeNode> getChildren() {
        List<TreeNode> children = new ArrayList<TreeNode>();
        for (Bucket bucket : bucketing.items) {
            children.add(bucket.data);
        }
        return Collections.unmodifiableList(children);
    }
}
