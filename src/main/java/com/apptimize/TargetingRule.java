/*
 * Parses, evaluates and serializes targeting rules. fromJson picks a predicate from whichever name
 * field is present, maps the operator string to a value type through the static operatorTypes
 * table, and parses the operand to match: a nested rule list, a list, a set, a map or a scalar.
 * evaluate dispatches on that value type, resolves the predicate against an EvaluationContext, and
 * returns TRUE, FALSE or null, where null means the rule could not be decided and the AND, OR and
 * NOT groups carry it upward. toJson and the array helpers write rules back out, and lookupUrls
 * walks nested rules to build URLs from templates, placeholder values and the user id. The loops
 * read a local copy of controlFlag, and a nonzero value ends them early.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetingRule {
    /**
     * Simple class name, passed as the tag to every Logger call in this class.
     */
    static final String logTag = TargetingRule.class.getSimpleName();
    /**
     * Maps each operator to the kind of operand it takes, and so to the parsing branch in fromJson
     * and the evaluator used by evaluate. valueTypeOf reads it, and any operator not put here,
     * UNRECOGNIZED included, yields INVALID.
     */
    private static final Map<Operator, ValueType> operatorTypes;
    // Read at the start of several methods to pick between alternate control paths.
    public static int controlFlag;
    /**
     * Used only by compareVersions, which pulls successive find() matches from each string and
     * parses every one with Integer.parseInt, so each match it yields has to be an int literal or
     * a NumberFormatException follows.
     */
    private static final Pattern versionPattern;
    private SdkContext context;
    /**
     * Derived from operator by valueTypeOf in fromJson and never changed afterwards; it decides
     * both how value was parsed and which evaluate branch runs.
     */
    private ValueType valueType;
    /**
     * Supplies the runtime value to compare against. It is null when the JSON had none of the name
     * fields, and scalar, list, set and map rules then evaluate to null.
     */
    private RulePredicate predicate;
    private Operator operator;
    /**
     * Parsed operand whose runtime type follows valueType: an unmodifiable List of TargetingRule
     * for COMPOUND, an unmodifiable List of String, Number or null for LIST, an unmodifiable Set
     * for SET, an unmodifiable Map for MAP, a String or Number for SCALAR and PROPERTY, or null
     * when the operand was missing or of a rejected type.
     */
    private Object value;

    // Reverses the XOR encoding applied to the class's string literals.
    private static String decode(String encoded) {
        char[] charArray = encoded.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            int key;
            // The key sequence repeats with period five, so characters at positions i and i + 5
            // are transformed with the same key.
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 56;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        // Interned, so repeated calls with equal input return the same String instance.
        return new String(charArray).intern();
    }

    static {
        // Filled once at class load and only read afterwards, so the map is not changed by any
        // method here.
        operatorTypes = new HashMap<>();
        operatorTypes.put(Operator.EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.MATCHES_REGEX, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_MATCHES_REGEX, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.IS_TRUE, ValueType.SCALAR);
        operatorTypes.put(Operator.MATCHES_ATTRIBUTES, ValueType.MAP);
        operatorTypes.put(Operator.IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);
        operatorTypes.put(Operator.AND, ValueType.COMPOUND);
        operatorTypes.put(Operator.OR, ValueType.COMPOUND);
        operatorTypes.put(Operator.NOT, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_UNDEFINED, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_DEFINED, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_NULL, ValueType.PROPERTY);
        operatorTypes.put(Operator.IS_NOT_NULL, ValueType.PROPERTY);
        operatorTypes.put(Operator.EXISTS, ValueType.PROPERTY);
        operatorTypes.put(Operator.NOT_EXISTS, ValueType.PROPERTY);
        operatorTypes.put(Operator.IS_OPERATOR, ValueType.PROPERTY);
        operatorTypes.put(Operator.IS_NOT_OPERATOR, ValueType.PROPERTY);
        versionPattern = Pattern.compile(decode(""));
    }

    /**
     * Private, so instances come only from fromJson, which has already derived valueType from
     * operator and parsed value into the matching shape.
     */
    private TargetingRule(ValueType valueType, RulePredicate predicate, Operator operator, Object value, SdkContext environment) {
        this.valueType = valueType;
        this.predicate = predicate;
        this.operator = operator;
        this.value = value;
        this.context = environment;
    }

    /**
     * Builds one rule from a JSON object, recursing into itself for each element of a nested rule
     * array. Any failure, including the checked JSONException thrown below, leaves this method
     * unchecked through sneakyThrow.
     */
    public static TargetingRule fromJson(JSONObject json, SdkContext environment) {
        RulePredicate predicate = null;
        try {
            // Copied once, so every branch of this parse sees the same value even if the static
            // field changes meanwhile; nested fromJson calls take their own copy.
            int flag = controlFlag;
            String attributeName = json.optString(decode(""), null);
            // The name fields are checked in a fixed order and each later hit overwrites
            // predicate, so the last one present wins. For example, an object carrying both the
            // first and the last of these fields ends up with a LookupPredicate.
            if (attributeName != null) {
                predicate = new CustomPredicate(attributeName);
            }
            String groupName = json.optString(decode(""), null);
            if (groupName != null) {
                predicate = new NamedPredicate(groupName);
            }
            String eventName = json.optString(decode(""), null);
            if (eventName != null) {
                predicate = new KeyPredicate(eventName);
            }
            String versionName = json.optString(decode(""), null);
            if (versionName != null) {
                // Only this predicate type is given the SdkContext.
                predicate = new ScopedPredicate(versionName, environment);
            }
            String lookupKey = json.optString(decode(""), null);
            if (lookupKey != null) {
                predicate = new LookupPredicate(lookupKey);
            }
            Object none = null;
            // optString without a fallback returns its default for a missing key rather than null,
            // so parseOperator never sees null here.
            Operator operator = parseOperator(json.optString(decode("")));
            // An unrecognized operator gives INVALID, which no branch below handles, so it reaches
            // the generic opt read at the end of the block.
            ValueType valueType = valueTypeOf(operator);
            Object value = null;
            // When controlFlag is zero, at most one branch runs for a given value type, and each
            // ends with break parse. The debug log and generic read after the branches therefore
            // run only for types no branch handles, such as INVALID.
            parse:
            {
                if (valueType == ValueType.COMPOUND) {
                    JSONArray ruleArray = json.optJSONArray(decode(""));
                    if (ruleArray == null) {
                        value = null;
                        if (flag == 0) {
                            break parse;
                        }
                    }
                    ArrayList rules = new ArrayList();
                    int n = 0;
                    while (n != ruleArray.length()) {
                        // A nested rule that fails to parse is stored as null instead of failing
                        // the whole rule. This keeps child positions stable and lets evaluateGroup
                        // treat that child as undecidable, or as undefined under IS_DEFINED and
                        // IS_UNDEFINED.
                        try {
                            rules.add(fromJson(ruleArray.getJSONObject(n), environment));
                        } catch (Exception e) {
                            rules.add(null);
                        }
                        n++;
                        if (flag != 0) {
                            break;
                        }
                    }
                    // Wrapping the freshly built local list in an unmodifiable view means no
                    // reference remains through which the stored operand can be changed.
                    value = Collections.unmodifiableList(rules);
                    if (flag == 0) {
                        break parse;
                    }
                }
                if (valueType == ValueType.LIST) {
                    JSONArray listArray = json.optJSONArray(decode(""));
                    if (listArray == null) {
                        value = null;
                        if (flag == 0) {
                            break parse;
                        }
                    }
                    ArrayList list = new ArrayList();
                    int n = 0;
                    while (n != listArray.length()) {
                        // JSON nulls, and elements that are neither String nor Number (booleans,
                        // objects, arrays), become null entries. evaluateList reads each such
                        // entry as undecidable, which makes the list's result null unless some
                        // other element matches.
                        if (listArray.isNull(n)) {
                            list.add(null);
                        } else {
                            Object item = listArray.get(n);
                            if ((item instanceof String) || (item instanceof Number)) {
                                list.add(listArray.get(n));
                            } else {
                                list.add(null);
                            }
                        }
                        n++;
                        if (flag != 0) {
                            break;
                        }
                    }
                    value = Collections.unmodifiableList(list);
                    if (flag == 0) {
                        break parse;
                    }
                }
                if (valueType == ValueType.SET && operator == Operator.INTERSECTS) {
                    JSONArray setArray = json.optJSONArray(decode(""));
                    if (setArray == null) {
                        value = null;
                        if (flag == 0) {
                            break parse;
                        }
                    }
                    HashSet set = new HashSet();
                    int n = 0;
                    while (n != setArray.length()) {
                        if (setArray.isNull(n)) {
                            set.add(null);
                        } else {
                            Object item = setArray.get(n);
                            if (item instanceof String) {
                                set.add(setArray.get(n));
                            } else if ((item instanceof Integer) || (item instanceof Number)) {
                                set.add(setArray.get(n).toString());
                            } else {
                                set.add(null);
                            }
                        }
                        n++;
                        if (flag != 0) {
                            break;
                        }
                    }
                    value = Collections.unmodifiableSet(set);
                    if (flag == 0) {
                        break parse;
                    }
                }
                if (valueType == ValueType.MAP && operator == Operator.MATCHES_ATTRIBUTES) {
                    JSONObject attributes = json.optJSONObject(decode(""));
                    if (attributes == null) {
                        value = null;
                        if (flag == 0) {
                            break parse;
                        }
                    }
                    value = Collections.unmodifiableMap(Util.filterByKeyType(JsonUtils.toMap(attributes), String.class));
                    if (flag == 0) {
                        break parse;
                    }
                }
                if (valueType == ValueType.SCALAR || valueType == ValueType.PROPERTY) {
                    // org.json's isNull is true both for a missing key and for an explicit JSON
                    // null, so either case leaves a SCALAR or PROPERTY operand null.
                    if (json.isNull(decode(""))) {
                        value = null;
                        if (flag == 0) {
                            break parse;
                        }
                    }
                    value = json.get(decode(""));
                    // Only a String or Number operand is kept; booleans, objects and arrays are
                    // replaced by null, and compareValues later coerces between the two kept
                    // types.
                    if ((value instanceof String) || (value instanceof Number)) {
                        break parse;
                    }
                    value = null;
                    if (flag == 0) {
                        break parse;
                    }
                }
                // Fallback for value types without a parsing branch: the raw JSON value is stored
                // as it is.
                Logger.debug(logTag, decode(""));
                value = json.opt(decode(""));
            }
            // Raises JSONException, rethrown unchecked by the catch below, when countNonNull
            // reports more than one of these values. eventName and lookupKey are not among them,
            // so their presence alone never triggers it.
            if (Util.countNonNull(attributeName, groupName, versionName, none) > 1) {
                throw new JSONException(decode(""));
            }
            return new TargetingRule(valueType, predicate, operator, value, environment);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Writes the rule in the shape fromJson reads. The predicate writes its own fields, then the
     * operator name follows, and then, only when value is non-null, the operand encoded by
     * valueType. Nested rules recurse through toJson, and null children become JSON null.
     */
    public JSONObject toJson() {
        JSONObject json;
        try {
            int flag = controlFlag;
            json = new JSONObject();
            if (this.predicate != null) {
                this.predicate.writeTo(json);
            }
            json.put(decode(""), operatorName(this.operator));
            if (this.value != null) {
                if (this.valueType == ValueType.COMPOUND) {
                    // The cast relies on fromJson having stored a List of TargetingRule for every
                    // COMPOUND rule.
                    List<TargetingRule> rules = (List) this.value;
                    JSONArray ruleArray = new JSONArray();
                    for (TargetingRule rule : rules) {
                        if (rule == null) {
                            ruleArray.put(JSONObject.NULL);
                        } else {
                            ruleArray.put(rule.toJson());
                        }
                        if (flag != 0) {
                            break;
                        }
                    }
                    json.put(decode(""), ruleArray);
                    if (flag == 0) {
                        return json;
                    }
                }
                if (this.valueType == ValueType.LIST) {
                    List<Object> list = (List) this.value;
                    JSONArray listArray = new JSONArray();
                    for (Object item : list) {
                        listArray.put(item);
                        if (flag != 0) {
                            break;
                        }
                    }
                    json.put(decode(""), listArray);
                    if (flag == 0) {
                        return json;
                    }
                }
                if (this.valueType == ValueType.SET) {
                    Set<Object> set = (Set) this.value;
                    JSONArray setArray = new JSONArray();
                    // HashSet iteration order is unspecified, so the array order can differ from
                    // the order in the JSON originally parsed.
                    for (Object item : set) {
                        setArray.put(item);
                        if (flag != 0) {
                            break;
                        }
                    }
                    json.put(decode(""), setArray);
                    if (flag == 0) {
                        return json;
                    }
                }
                if (this.valueType == ValueType.MAP && this.operator == Operator.MATCHES_ATTRIBUTES) {
                    // org.json copies the map entries into a new JSONObject, which nests them
                    // under the operand key.
                    json.put(decode(""), new JSONObject((Map) this.value));
                    if (flag == 0) {
                        return json;
                    }
                }
                // Reached for SCALAR, PROPERTY and INVALID rules, whose operand is written
                // unchanged.
                json.put(decode(""), this.value);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
        return json;
    }

    /**
     * Serializes each rule in list order; a null element makes rule.toJson() throw
     * NullPointerException.
     */
    public static JSONArray toJsonArray(List<TargetingRule> list) {
        JSONArray array;
        try {
            int flag = controlFlag;
            array = new JSONArray();
            for (TargetingRule rule : list) {
                array.put(rule.toJson());
                if (flag != 0) {
                    break;
                }
            }
        } catch (Throwable th) {
            throw th;
        }
        return array;
    }

    /**
     * Only SCALAR and LIST rules produce output: their usual JSON plus the value resolved for this
     * context under one extra key. Other types return null, which toJsonArrayFor skips.
     */
    public JSONObject toJsonFor(EvaluationContext context) {
        try {
            if (this.valueType == ValueType.SCALAR || this.valueType == ValueType.LIST) {
                JSONObject json = toJson();
                // With org.json, putting a null value removes the key, so a value that resolves to
                // nothing leaves that key out.
                json.put(decode(""), resolveValue(context));
                return json;
            }
            return null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Collects only rules whose evaluate returns TRUE; FALSE and null both exclude a rule. Because
     * the result is a HashSet and equality here is identity, list order is lost but every distinct
     * rule object is kept.
     */
    public static Set<TargetingRule> filterMatching(List<TargetingRule> rules, EvaluationContext context) {
        Set<TargetingRule> set;
        try {
            int flag = controlFlag;
            set = new HashSet<>();
            for (TargetingRule rule : rules) {
                Boolean result = rule.evaluate(context);
                if (result != null && result.booleanValue()) {
                    set.add(rule);
                }
                if (flag != 0) {
                    break;
                }
            }
        } catch (Throwable th) {
            throw th;
        }
        return set;
    }

    /**
     * Every rule that does not evaluate to TRUE, so undecidable rules land here alongside FALSE
     * ones; the evaluation happens once, inside filterMatching.
     */
    public static Set<TargetingRule> filterNotMatching(List<TargetingRule> rules, EvaluationContext context) {
        HashSet notMatching = new HashSet(rules);
        notMatching.removeAll(filterMatching(rules, context));
        return notMatching;
    }

    /**
     * Collects the per-context JSON of each rule in iteration order, dropping rules whose
     * toJsonFor returns null, that is those other than SCALAR and LIST.
     */
    public static JSONArray toJsonArrayFor(Collection<TargetingRule> rules, EvaluationContext context) {
        JSONArray array;
        int flag = controlFlag;
        array = new JSONArray();
        for (TargetingRule rule : rules) {
            JSONObject json = rule.toJsonFor(context);
            if (json != null) {
                array.put(json);
            }
            if (flag != 0) {
                break;
            }
        }
        return array;
    }

    /**
     * Three-valued: TRUE, FALSE, or null when the rule cannot be decided, such as an INVALID
     * operator, a missing predicate, nothing resolved or a type mismatch. COMPOUND and PROPERTY
     * rules skip predicate resolution. The four operand types resolve the predicate once and pass
     * the value to the evaluator for their type.
     */
    public Boolean evaluate(EvaluationContext context) {
        try {
            if (this.valueType == ValueType.INVALID) {
                Logger.debug(logTag, decode(""));
                return null;
            } else if (this.valueType != ValueType.SCALAR && this.valueType != ValueType.LIST && this.valueType != ValueType.MAP && this.valueType != ValueType.SET) {
                if (this.valueType == ValueType.COMPOUND) {
                    return evaluateGroup(context);
                }
                if (this.valueType == ValueType.PROPERTY) {
                    return evaluateProperty(context.attributes());
                }
                Logger.notice(logTag, decode("") + this.valueType);
                return null;
            } else if (this.predicate == null) {
                Logger.error(logTag, decode(""));
                return null;
            } else {
                // The predicate decides whether string comparisons go through compareVersions or
                // through case-insensitive equality.
                boolean versionCompare = this.predicate.comparesAsVersion(context);
                Object resolved = resolveValue(context);
                if (resolved == null) {
                    return null;
                }
                if (this.valueType == ValueType.SCALAR) {
                    return evaluateScalar(resolved, versionCompare);
                }
                if (this.valueType == ValueType.LIST) {
                    return evaluateList(resolved, versionCompare);
                }
                if (this.valueType == ValueType.SET) {
                    return evaluateSet(resolved);
                }
                // Only MAP can remain here, given the type test above.
                return evaluateMap(resolved);
            }
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Only a SCALAR rule may call this; the state check guards against a wrong dispatch.
     */
    private Boolean evaluateScalar(Object resolved, boolean versionCompare) {
        if (this.valueType != ValueType.SCALAR) {
            throw new IllegalStateException();
        } else if (resolved == null) {
            Logger.debug(logTag, decode(""));
            return null;
        } else {
            return compareValues(resolved, this.operator, this.value, versionCompare);
        }
    }

    /**
     * Coerces mismatched String and Number pairs before dispatching on the resolved type. For
     * example, an attribute 3 against the operand string 3.0 becomes 3.0 against 3.0, and EQUALS
     * gives TRUE. An operand string abc stays a String, so the Number branch logs the mismatch and
     * returns null.
     */
    private static Boolean compareValues(Object resolved, Operator operator, Object value, boolean versionCompare) {
        try {
            if (resolved == null) {
                return null;
            }
            if ((resolved instanceof Number) && (value instanceof String)) {
                // An unparseable string is left as it is, so the type checks below see the
                // mismatch and return null.
                try {
                    value = Double.valueOf((String) value);
                } catch (NumberFormatException e) {
                }
            }
            if ((resolved instanceof String) && (value instanceof Number)) {
                try {
                    resolved = Double.valueOf((String) resolved);
                } catch (NumberFormatException e2) {
                }
            }
            if (resolved instanceof String) {
                if (value == null) {
                    Logger.warn(logTag, decode(""));
                    return null;
                } else if (!(value instanceof String)) {
                    Logger.warn(logTag, decode("") + value + decode("") + value.getClass() + decode(""));
                    return null;
                } else {
                    return compareStrings((String) resolved, operator, (String) value, versionCompare);
                }
            } else if (resolved instanceof Number) {
                if (value == null) {
                    Logger.warn(logTag, decode(""));
                    return null;
                } else if (!(value instanceof Number)) {
                    Logger.warn(logTag, decode("") + value + decode("") + value.getClass() + decode(""));
                    return null;
                } else {
                    return compareDoubles(((Number) resolved).doubleValue(), operator, ((Number) value).doubleValue());
                }
            } else if ((resolved instanceof Boolean) && value == null) {
                if (operator == Operator.IS_TRUE) {
                    return (Boolean) resolved;
                }
                return null;
            } else if (resolved instanceof Boolean) {
                if (!(value instanceof String)) {
                    return null;
                }
                // The operand string must equal one of two fixed literals exactly, case included,
                // to become true or false; any other string is logged and gives null.
                if (value.equals(decode(""))) {
                    value = true;
                } else if (value.equals(decode(""))) {
                    value = false;
                } else {
                    Logger.warn(logTag, decode("") + value);
                    return null;
                }
                return compareBooleans(((Boolean) resolved).booleanValue(), operator, ((Boolean) value).booleanValue());
            } else {
                return null;
            }
        } catch (NumberFormatException e3) {
            throw e3;
        }
    }

    /**
     * Only EQUALS is supported for booleans; every other operator is logged and yields null.
     */
    private static Boolean compareBooleans(boolean resolved, Operator operator, boolean value) {
        Logger.verbose(logTag, decode("") + operatorName(operator) + decode("") + resolved + decode("") + value);
        if (operator == Operator.EQUALS) {
            return resolved == value;
        }
        Logger.warn(logTag, decode("") + operator);
        return null;
    }

    /**
     * Compares within a tolerance of 1e-8, so values that differ only by rounding count as equal.
     * For example, 0.1 + 0.2 against 0.3 differs by about 5.6e-17, so EQUALS is TRUE, GREATER_THAN
     * and LESS_THAN are FALSE, and both inclusive forms are TRUE. Any other operator gives null.
     */
    private static Boolean compareDoubles(double resolvedNumber, Operator operator, double value) {
        try {
            Logger.verbose(logTag, decode("") + operatorName(operator) + decode("") + resolvedNumber + decode("") + value);
            double difference = resolvedNumber - value;
            if (operator == Operator.EQUALS) {
                return Math.abs(difference) < 1.0E-8d;
            }
            if (operator == Operator.NOT_EQUALS) {
                return Math.abs(difference) > 1.0E-8d;
            }
            if (operator == Operator.GREATER_THAN) {
                return difference > 1.0E-8d;
            }
            if (operator == Operator.GREATER_OR_EQUAL) {
                return difference > -1.0E-8d;
            }
            if (operator == Operator.LESS_THAN) {
                return difference < -1.0E-8d;
            }
            if (operator != Operator.LESS_OR_EQUAL) {
                return null;
            }
            return difference < 1.0E-8d;
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * The regex operators apply whatever versionCompare says. Otherwise, without version
     * comparison only EQUALS and NOT_EQUALS are supported, both case-insensitive. With it, all six
     * comparisons go through compareVersions, and a NumberFormatException from its
     * Integer.parseInt calls is logged and turned into null.
     */
    private static Boolean compareStrings(String resolved, Operator operator, String matcher, boolean versionCompare) {
        try {
            Logger.verbose(logTag, decode("") + operatorName(operator) + decode("") + resolved + decode("") + matcher);
            if (operator == Operator.MATCHES_REGEX) {
                return matchesRegex(resolved, matcher);
            }
            if (operator == Operator.NOT_MATCHES_REGEX) {
                Boolean matches = matchesRegex(resolved, matcher);
                if (matches == null) {
                    return null;
                }
                return !matches;
            } else if (!versionCompare) {
                if (operator == Operator.EQUALS) {
                    // toLowerCase uses the default locale, so case folding follows that locale's
                    // rules.
                    return resolved.toLowerCase().equals(matcher.toLowerCase());
                }
                if (operator != Operator.NOT_EQUALS) {
                    return null;
                }
                return !resolved.toLowerCase().equals(matcher.toLowerCase());
            } else if (operator == Operator.EQUALS) {
                return compareVersions(resolved, matcher) == 0;
            } else if (operator == Operator.NOT_EQUALS) {
                return compareVersions(resolved, matcher) != 0;
            } else if (operator == Operator.GREATER_THAN) {
                return compareVersions(resolved, matcher) > 0;
            } else if (operator == Operator.GREATER_OR_EQUAL) {
                return compareVersions(resolved, matcher) >= 0;
            } else {
                if (operator == Operator.LESS_THAN) {
                    return compareVersions(resolved, matcher) < 0;
                }
                if (operator == Operator.LESS_OR_EQUAL) {
                    return compareVersions(resolved, matcher) <= 0;
                }
                return null;
            }
        } catch (NumberFormatException e) {
            Logger.info(logTag, decode(""), e);
            return null;
        }
    }

    /**
     * matches() is anchored at both ends and case is ignored, so the pattern ab does not match
     * xaby while .*ab.* does. The pattern is compiled on every call; an invalid one is logged and
     * gives null, which NOT_MATCHES_REGEX passes through.
     */
    private static Boolean matchesRegex(String matched, String matcher) {
        try {
            return Boolean.valueOf(Pattern.compile(matcher, Pattern.CASE_INSENSITIVE).matcher(matched).matches());
        } catch (PatternSyntaxException e) {
            Logger.critical(logTag, decode("") + matcher);
            return null;
        }
    }

    /**
     * Walks compound rules depth-first, skipping null children, and adds the URL each leaf
     * resolves to. A leaf without a LookupPredicate resolves to null and adds nothing.
     */
    private void collectUrls(Set<String> urls, EvaluationContext context) {
        try {
            int flag = controlFlag;
            if (this.value != null && this.valueType == ValueType.COMPOUND) {
                for (TargetingRule rule : (List<TargetingRule>) this.value) {
                    if (rule != null) rule.collectUrls(urls, context);
                    if (flag != 0) {
                        return;
                    }
                }
                return;
            }
            String url = resolveUrl(context);
            if (url != null) {
                try {
                    if ("".compareTo(url) != 0) {
                        urls.add(url);
                    }
                } catch (IllegalStateException e) {
                    throw e;
                }
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Looks up the URL template by the LookupPredicate's key. A null key or a key with no template
     * throws ApptimizeException, rethrown unchecked, so one such leaf aborts the whole lookupUrls
     * walk.
     */
    private String resolveUrl(EvaluationContext context) {
        try {
            if (!(this.predicate instanceof LookupPredicate)) {
                return null;
            }
            String key = LookupPredicate.keyOf((LookupPredicate) this.predicate);
            String template = null;
            if (key != null) {
                template = context.urlTemplates().get(key);
            }
            if (template == null) {
                throw new ApptimizeException(decode(""));
            }
            return buildUrl(template, context.placeholderValues(), context.userId());
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Fills the template's placeholders and then appends the user id as a query parameter. Returns
     * null when any placeholder lacks a value; text that is not a valid URL makes new URL throw
     * MalformedURLException.
     */
    public static String buildUrl(String urlTemplate, Map<String, Object> values, int userId) throws MalformedURLException, UnsupportedEncodingException {
        try {
            String substitutePlaceholders = substitutePlaceholders(urlTemplate, values);
            if (substitutePlaceholders == null) {
                return null;
            }
            return appendQuery(new URL(substitutePlaceholders), decode(""), Integer.toString(userId)).toString();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Replaces each placeholder match with the URL-encoded value stored under the key its first
     * group captures, and returns null as soon as a key has no value. After each replacement, a
     * new matcher over the updated string resumes just past the inserted text. URLEncoder turns a
     * value such as a b into a+b; an unsupported charset name throws, rethrown unchecked.
     */
    static String substitutePlaceholders(String urlString, Map<String, Object> values) {
        try {
            int flag = controlFlag;
            String result = urlString;
            Pattern pattern = Pattern.compile(decode(""));
            Matcher matcher = pattern.matcher(result);
            while (matcher.find()) {
                Object value = values.get(matcher.group(1));
                if (value == null) {
                    return null;
                }
                String encoded = URLEncoder.encode(value.toString(), decode(""));
                String replaced = matcher.replaceFirst(encoded);
                // start(0) is where the replaced placeholder began, which is also where the
                // encoded text begins in the new string, so adding its length skips past the
                // insertion.
                int start = matcher.start(0) + encoded.length();
                Matcher next = pattern.matcher(replaced);
                next.region(start, replaced.length());
                matcher = next;
                result = replaced;
                if (flag != 0) {
                    break;
                }
            }
            return result;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Appends the encoded key and value to the URL's full string form, choosing the separator by
     * whether a non-empty query already exists, and parses the result as a new URL.
     */
    static URL appendQuery(URL url, String key, String value) {
        try {
            String query = url.getQuery();
            String separator = (query != null && query.length() != 0) ? "" : "";
            String suffix = separator + URLEncoder.encode(key.toString(), decode("")) + "" + URLEncoder.encode(value.toString(), decode(""));
            return new URL(url.toString() + suffix);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Returns a new HashSet, so identical URLs built by different leaves collapse into one entry.
     */
    public Set<String> lookupUrls(EvaluationContext context) {
        HashSet urls = new HashSet();
        collectUrls(urls, context);
        return urls;
    }

    /**
     * Compares two strings component by component, taking the next versionPattern match from each
     * and parsing it as an int. A string that has run out of matches contributes 0, and the loop
     * ends with 0 once both are exhausted. For example, matches 1, 2 against 1, 10 give -1 at the
     * second component, while 1, 2 against 1, 2, 0 give 0, because the missing third component
     * counts as 0.
     */
    static int compareVersions(String resolved, String value) {
        int flag = controlFlag;
        Matcher matcher = versionPattern.matcher(resolved);
        Matcher valueMatcher = versionPattern.matcher(value);
        boolean hasFirst = true;
        boolean hasSecond = true;
        while (hasFirst || hasSecond) {
            int first = 0;
            hasFirst = matcher.find();
            if (hasFirst) {
                first = Integer.parseInt(matcher.group());
            }
            int second = 0;
            hasSecond = valueMatcher.find();
            if (hasSecond) {
                second = Integer.parseInt(valueMatcher.group());
            }
            if (first < second) {
                return -1;
            }
            if (first > second) {
                return 1;
            }
            if (flag != 0) {
                break;
            }
        }
        return 0;
    }

    /**
     * IN_LIST is TRUE when any operand element equals the resolved value. It is tested first with
     * equals, then with compareValues and EQUALS, so coerced numbers, case-insensitive strings and
     * equal versions all count; NOT_IN_LIST negates the result. For example, iOS against android
     * and IOS is TRUE without version comparison. iOS against android and a null entry is null for
     * both operators, because nothing matched and one entry was undecidable.
     */
    private Boolean evaluateList(Object resolved, boolean versionCompare) {
        try {
            int flag = controlFlag;
            if (this.valueType != ValueType.LIST) {
                throw new IllegalStateException();
            } else if (this.value == null) {
                return null;
            } else {
                List list = (List) this.value;
                if (resolved == null) {
                    Logger.debug(logTag, decode(""));
                    return null;
                }
                Logger.verbose(logTag, decode("") + operatorName(this.operator) + decode("") + resolved + decode("") + list);
                Boolean result = Boolean.FALSE;
                for (Object next : list) {
                    if (next == null) {
                        result = null;
                        Logger.verbose(logTag, decode("") + resolved + decode(""));
                        continue;
                    }
                    if (resolved.equals(next)) {
                        result = Boolean.TRUE;
                        Logger.verbose(logTag, decode("") + resolved + decode("") + next);
                        if (flag == 0) {
                            break;
                        }
                    }
                    // Reached also after an equals match when controlFlag is nonzero; with it
                    // zero, a match has already left the loop.
                    Boolean equal = compareValues(resolved, Operator.EQUALS, next, versionCompare);
                    if (equal == null) {
                        result = null;
                        continue;
                    }
                    if (equal.booleanValue()) {
                        result = Boolean.TRUE;
                        if (flag == 0) {
                            break;
                        }
                    }
                    if (flag != 0) {
                        break;
                    }
                }
                if (result == null) {
                    return null;
                }
                // A null result stays null for both operators; negation applies only to a decided
                // result.
                if (this.operator == Operator.NOT_IN_LIST) {
                    return Boolean.valueOf(!result.booleanValue());
                }
                if (this.operator == Operator.IN_LIST) {
                    return result;
                }
                return null;
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * TRUE when the operand set and the resolved value share at least one element; an empty
     * operand set therefore gives FALSE. The resolved value is cast to Set, so an INTERSECTS
     * predicate has to resolve to one. For example, operand 1 and a against resolved 1 and b is
     * TRUE.
     */
    private Boolean evaluateSet(Object resolved) {
        try {
            if (this.valueType != ValueType.SET) {
                throw new IllegalStateException();
            } else if (this.value == null) {
                return null;
            } else {
                Set set = (Set) this.value;
                if (resolved == null) {
                    Logger.debug(logTag, decode(""));
                    return null;
                }
                Logger.verbose(logTag, decode("") + operatorName(this.operator) + decode("") + resolved + decode("") + set);
                Set<String> resolvedSet = (Set) resolved;
                HashSet common = new HashSet(set);
                common.retainAll(resolvedSet);
                return new Boolean(!common.isEmpty());
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Reads the resolved value as a List of maps and returns TRUE for the first item on which
     * countMatching over the operand attributes returns a value of zero or more. An empty list
     * gives FALSE.
     */
    private Boolean evaluateMap(Object resolved) {
        try {
            int flag = controlFlag;
            if (this.valueType != ValueType.MAP) {
                throw new IllegalStateException();
            } else if (this.operator != Operator.MATCHES_ATTRIBUTES) {
                Logger.error(logTag, decode("") + this.operator);
                return null;
            } else if (this.value == null) {
                return null;
            } else {
                Map map = (Map) this.value;
                List list = (List) resolved;
                if (resolved == null) {
                    Logger.debug(logTag, decode(""));
                    return null;
                }
                Logger.verbose(logTag, decode("") + operatorName(this.operator) + decode("") + resolved + decode("") + map);
                AttributeMap attributeMap = new AttributeMap(map);
                for (Object item : list) {
                    if (attributeMap.countMatching(new AttributeMap((Map) item), new NoOpResolver()) >= 0) {
                        return true;
                    }
                    if (flag != 0) {
                        break;
                    }
                }
                return false;
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * AND stops at the first FALSE child and OR at the first TRUE one. Otherwise a null child, or
     * one that evaluates to null, makes the group null: AND over TRUE, null, TRUE is null, while
     * AND over null, FALSE is FALSE. NOT needs exactly one child and inverts it. An empty child
     * list gives null for every operator.
     */
    private Boolean evaluateGroup(EvaluationContext context) {
        Boolean inner;
        try {
            int flag = controlFlag;
            if (this.valueType != ValueType.COMPOUND) {
                throw new IllegalStateException();
            } else if (this.value == null) {
                return null;
            } else {
                List<TargetingRule> list = (List<TargetingRule>) this.value;
                if (list.size() < 1) {
                    Logger.info(logTag, decode(""));
                    return null;
                }
                if (this.operator == Operator.AND) {
                    Boolean result = Boolean.TRUE;
                    for (TargetingRule rule : list) {
                        if (rule == null) {
                            result = null;
                            continue;
                        }
                        Boolean ruleResult = rule.evaluate(context);
                        if (ruleResult == null) {
                            result = null;
                            continue;
                        }
                        if (!ruleResult.booleanValue()) {
                            result = Boolean.FALSE;
                            if (flag == 0) {
                                return result;
                            }
                        }
                        if (flag != 0) {
                            return result;
                        }
                    }
                    return result;
                } else if (this.operator == Operator.OR) {
                    Boolean result = Boolean.FALSE;
                    for (TargetingRule rule : list) {
                        if (rule == null) {
                            result = null;
                            continue;
                        }
                        Boolean ruleResult = rule.evaluate(context);
                        if (ruleResult == null) {
                            result = null;
                            continue;
                        }
                        if (ruleResult.booleanValue()) {
                            result = Boolean.TRUE;
                            if (flag == 0) {
                                return result;
                            }
                        }
                        if (flag != 0) {
                            return result;
                        }
                    }
                    return result;
                } else if (this.operator == Operator.NOT) {
                    if (list.size() != 1) {
                        Logger.notice(logTag, decode(""));
                        return null;
                    }
                    TargetingRule rule = list.get(0);
                    if (rule == null || (inner = rule.evaluate(context)) == null) {
                        return null;
                    }
                    return Boolean.valueOf(!inner.booleanValue());
                } else if (this.operator != Operator.IS_UNDEFINED && this.operator != Operator.IS_DEFINED) {
                    return null;
                } else {
                    if (list.size() != 1) {
                        Logger.notice(logTag, decode("") + operatorName(this.operator) + decode(""));
                        return null;
                    }
                    TargetingRule rule = list.get(0);
                    if (rule == null) {
                        // IS_DEFINED and IS_UNDEFINED always return a Boolean: a child that failed
                        // to parse, or that evaluates to null, counts as undefined.
                        return Boolean.valueOf(this.operator == Operator.IS_UNDEFINED);
                    }
                    Boolean ruleResult = rule.evaluate(context);
                    if (ruleResult == null) {
                        if (this.operator == Operator.IS_UNDEFINED) {
                            return true;
                        }
                        return false;
                    } else if (this.operator != Operator.IS_UNDEFINED) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Here value names a property in the store passed from context.attributes(). IS_NULL and
     * IS_NOT_NULL test what lookupProperty returns, so an absent key counts as null. EXISTS and
     * NOT_EXISTS test key presence only. IS_OPERATOR and IS_NOT_OPERATOR ignore the store and test
     * whether value parses as a known operator. Without a String operand, the negative forms give
     * TRUE and the positive forms FALSE.
     */
    private Boolean evaluateProperty(PropertyStore properties) {
        try {
            if (this.value != null && (this.value instanceof String)) {
                if (this.operator == Operator.IS_NULL) {
                    return Boolean.valueOf(lookupProperty((String) this.value, properties) == null);
                }
                if (this.operator == Operator.IS_NOT_NULL) {
                    return Boolean.valueOf(lookupProperty((String) this.value, properties) != null);
                }
                if (this.operator == Operator.EXISTS) {
                    return Boolean.valueOf(hasProperty((String) this.value, properties));
                }
                if (this.operator == Operator.NOT_EXISTS) {
                    return Boolean.valueOf(!hasProperty((String) this.value, properties));
                }
                if (this.operator == Operator.IS_OPERATOR) {
                    return Boolean.valueOf(parseOperator((String) this.value) != Operator.UNRECOGNIZED);
                } else if (this.operator == Operator.IS_NOT_OPERATOR) {
                    return Boolean.valueOf(parseOperator((String) this.value) == Operator.UNRECOGNIZED);
                } else {
                    Logger.warn(logTag, decode("") + operatorName(this.operator));
                    return null;
                }
            } else if (this.operator == Operator.IS_NULL || this.operator == Operator.NOT_EXISTS || this.operator == Operator.IS_NOT_OPERATOR) {
                return Boolean.TRUE;
            } else {
                if (this.operator == Operator.IS_NOT_NULL || this.operator == Operator.EXISTS || this.operator == Operator.IS_OPERATOR) {
                    return Boolean.FALSE;
                }
                Logger.warn(logTag, decode("") + operatorName(this.operator));
                return null;
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Only the four operand types may resolve a value; any other type throws
     * IllegalStateException, while a missing predicate gives null.
     */
    private Object resolveValue(EvaluationContext context) {
        try {
            if (this.valueType != ValueType.SCALAR && this.valueType != ValueType.LIST && this.valueType != ValueType.MAP && this.valueType != ValueType.SET) {
                throw new IllegalStateException(decode(""));
            }
            if (this.predicate == null) {
                return null;
            }
            Object resolved = this.predicate.evaluate(context);
            if (resolved == null) {
                // When nothing is resolved, the predicate's reset() is called before null is
                // returned to the caller.
                this.predicate.reset();
            }
            return resolved;
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Null for an absent key; for a present key, the stored value, or null when the store returns
     * null or throws a RuntimeException. Each of these cases is logged at info level.
     */
    private static Object lookupProperty(String key, PropertyStore properties) {
        Object value;
        if (!hasProperty(key, properties)) {
            return null;
        }
        try {
            value = properties.get(key);
            if (value == null) {
                Logger.info(logTag, decode("") + key);
            }
        } catch (RuntimeException e) {
            Logger.info(logTag, decode("") + key, e);
            Logger.info(logTag, decode("") + key);
            value = null;
        }
        return value;
    }

    /**
     * The key check on the store decides the result; a missing key is logged at info level before
     * false is returned.
     */
    private static boolean hasProperty(String name, PropertyStore properties) {
        boolean hasKey = properties.hasKey(name);
        if (!hasKey) {
            Logger.info(logTag, decode("") + name + decode(""));
        }
        return hasKey;
    }

    /**
     * Whatever Operator.fromString returns is passed through; UNRECOGNIZED is also logged as an
     * error, and valueTypeOf later turns it into INVALID.
     */
    static Operator parseOperator(String source) {
        Operator operator = Operator.fromString(source);
        if (operator == Operator.UNRECOGNIZED) {
            Logger.error(logTag, decode("") + source + decode(""));
        }
        return operator;
    }

    /**
     * UNRECOGNIZED only triggers a warning; the name is still returned from toString.
     */
    static String operatorName(Operator operator) {
        try {
            if (operator == Operator.UNRECOGNIZED) {
                Logger.warn(logTag, decode("") + operator + decode(""));
            }
            return operator.toString();
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * An operator absent from operatorTypes maps to INVALID with a warning, and evaluate then
     * returns null for such a rule.
     */
    static ValueType valueTypeOf(Operator operator) {
        try {
            if (operatorTypes.containsKey(operator)) {
                return operatorTypes.get(operator);
            }
            Logger.warn(logTag, decode("") + operator + decode(""));
            return ValueType.INVALID;
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so a checked exception passes out of methods that do
        // not declare it. The RuntimeException return type lets callers write throw
        // sneakyThrow(th), so their path visibly ends in a throw.
        throw (T) thrown;
    }
}
