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
    static final String logTag = TargetingRule.class.getSimpleName();
    private static final Map<Operator, ValueType> operatorTypes;
    // Read at the start of several methods to pick between alternate control paths.
    public static int controlFlag;
    private static final Pattern versionPattern;
    private SdkContext context;
    private ValueType valueType;
    private ActionHandler predicate;
    private Operator operator;
    private Object value;

    // Reverses the XOR encoding applied to the class's string literals.
    private static String decode(String encoded) {
        char[] charArray = encoded.toCharArray();
        for (int i2 = 0; i2 < charArray.length; i2++) {
            int key;
            switch (i2 % 5) {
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
            charArray[i2] = (char) (charArray[i2] ^ key);
        }
        return new String(charArray).intern();
    }

    static {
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

    private TargetingRule(ValueType valueType2, ActionHandler actionHandler, Operator operator2, Object obj, SdkContext environment) {
        this.valueType = valueType2;
        this.predicate = actionHandler;
        this.operator = operator2;
        this.value = obj;
        this.context = environment;
    }

    public static TargetingRule fromJson(JSONObject json, SdkContext environment) {
        ActionHandler predicate = null;
        try {
            int i = controlFlag;
            String optString = json.optString(decode(""), (String) null);
            if (optString != null) {
                predicate = new CustomPredicate(optString);
            }
            String optString2 = json.optString(decode(""), (String) null);
            if (optString2 != null) {
                predicate = new NamedPredicate(optString2);
            }
            String optString3 = json.optString(decode(""), (String) null);
            if (optString3 != null) {
                predicate = new KeyPredicate(optString3);
            }
            String optString4 = json.optString(decode(""), (String) null);
            if (optString4 != null) {
                predicate = new ScopedPredicate(optString4, environment);
            }
            String optString5 = json.optString(decode(""), (String) null);
            if (optString5 != null) {
                predicate = new KeyedResponseParser(optString5);
            }
            Object none = null;
            Operator parseOperator = parseOperator(json.optString(decode("")));
            ValueType valueTypeOf = valueTypeOf(parseOperator);
            Object value = null;
            parse:
            {
                if (valueTypeOf == ValueType.COMPOUND) {
                    JSONArray optJSONArray = json.optJSONArray(decode(""));
                    if (optJSONArray == null) {
                        value = null;
                        if (i == 0) {
                            break parse;
                        }
                    }
                    ArrayList arrayList = new ArrayList();
                    int i2 = 0;
                    while (i2 != optJSONArray.length()) {
                        try {
                            arrayList.add(fromJson(optJSONArray.getJSONObject(i2), environment));
                        } catch (Exception e) {
                            arrayList.add(null);
                        }
                        i2++;
                        if (i != 0) {
                            break;
                        }
                    }
                    value = Collections.unmodifiableList(arrayList);
                    if (i == 0) {
                        break parse;
                    }
                }
                if (valueTypeOf == ValueType.LIST) {
                    JSONArray optJSONArray2 = json.optJSONArray(decode(""));
                    if (optJSONArray2 == null) {
                        value = null;
                        if (i == 0) {
                            break parse;
                        }
                    }
                    ArrayList arrayList2 = new ArrayList();
                    int i3 = 0;
                    while (i3 != optJSONArray2.length()) {
                        if (optJSONArray2.isNull(i3)) {
                            arrayList2.add(null);
                        } else {
                            Object obj3 = optJSONArray2.get(i3);
                            if ((obj3 instanceof String) || (obj3 instanceof Number)) {
                                arrayList2.add(optJSONArray2.get(i3));
                            } else {
                                arrayList2.add(null);
                            }
                        }
                        i3++;
                        if (i != 0) {
                            break;
                        }
                    }
                    value = Collections.unmodifiableList(arrayList2);
                    if (i == 0) {
                        break parse;
                    }
                }
                if (valueTypeOf == ValueType.SET && parseOperator == Operator.INTERSECTS) {
                    JSONArray optJSONArray3 = json.optJSONArray(decode(""));
                    if (optJSONArray3 == null) {
                        value = null;
                        if (i == 0) {
                            break parse;
                        }
                    }
                    HashSet hashSet = new HashSet();
                    int i4 = 0;
                    while (i4 != optJSONArray3.length()) {
                        if (optJSONArray3.isNull(i4)) {
                            hashSet.add(null);
                        } else {
                            Object obj4 = optJSONArray3.get(i4);
                            if (obj4 instanceof String) {
                                hashSet.add((String) optJSONArray3.get(i4));
                            } else if ((obj4 instanceof Integer) || (obj4 instanceof Number)) {
                                hashSet.add(optJSONArray3.get(i4).toString());
                            } else {
                                hashSet.add(null);
                            }
                        }
                        i4++;
                        if (i != 0) {
                            break;
                        }
                    }
                    value = Collections.unmodifiableSet(hashSet);
                    if (i == 0) {
                        break parse;
                    }
                }
                if (valueTypeOf == ValueType.MAP && parseOperator == Operator.MATCHES_ATTRIBUTES) {
                    JSONObject optJSONObject = json.optJSONObject(decode(""));
                    if (optJSONObject == null) {
                        value = null;
                        if (i == 0) {
                            break parse;
                        }
                    }
                    value = Collections.unmodifiableMap(Util.filterByKeyType(JsonUtils.toMap(optJSONObject), String.class));
                    if (i == 0) {
                        break parse;
                    }
                }
                if (valueTypeOf == ValueType.SCALAR || valueTypeOf == ValueType.PROPERTY) {
                    if (json.isNull(decode(""))) {
                        value = null;
                        if (i == 0) {
                            break parse;
                        }
                    }
                    value = json.get(decode(""));
                    if ((value instanceof String) || (value instanceof Number)) {
                        break parse;
                    }
                    value = null;
                    if (i == 0) {
                        break parse;
                    }
                }
                Logger.debug(logTag, decode(""));
                value = json.opt(decode(""));
            }
            if (Util.countNonNull(optString, optString2, optString4, none) > 1) {
                throw new JSONException(decode(""));
            }
            return new TargetingRule(valueTypeOf, predicate, parseOperator, value, environment);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public JSONObject toJson() {
        JSONObject jSONObject;
        try {
            int i = controlFlag;
            jSONObject = new JSONObject();
            if (this.predicate != null) {
                this.predicate.apply(jSONObject);
            }
            jSONObject.put(decode(""), operatorName(this.operator));
            if (this.value != null) {
                if (this.valueType == ValueType.COMPOUND) {
                    List<TargetingRule> list = (List) this.value;
                    JSONArray jSONArray = new JSONArray();
                    for (TargetingRule targetingRule : list) {
                        if (targetingRule == null) {
                            jSONArray.put(JSONObject.NULL);
                        } else {
                            jSONArray.put(targetingRule.toJson());
                        }
                        if (i != 0) {
                            break;
                        }
                    }
                    jSONObject.put(decode(""), jSONArray);
                    if (i == 0) {
                        return jSONObject;
                    }
                }
                if (this.valueType == ValueType.LIST) {
                    List<Object> list2 = (List) this.value;
                    JSONArray jSONArray2 = new JSONArray();
                    for (Object item : list2) {
                        jSONArray2.put(item);
                        if (i != 0) {
                            break;
                        }
                    }
                    jSONObject.put(decode(""), jSONArray2);
                    if (i == 0) {
                        return jSONObject;
                    }
                }
                if (this.valueType == ValueType.SET) {
                    Set<Object> set = (Set) this.value;
                    JSONArray jSONArray3 = new JSONArray();
                    for (Object item : set) {
                        jSONArray3.put(item);
                        if (i != 0) {
                            break;
                        }
                    }
                    jSONObject.put(decode(""), jSONArray3);
                    if (i == 0) {
                        return jSONObject;
                    }
                }
                if (this.valueType == ValueType.MAP && this.operator == Operator.MATCHES_ATTRIBUTES) {
                    jSONObject.put(decode(""), new JSONObject((Map) this.value));
                    if (i == 0) {
                        return jSONObject;
                    }
                }
                jSONObject.put(decode(""), this.value);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
        return jSONObject;
    }

    public static JSONArray toJsonArray(List<TargetingRule> list) {
        JSONArray jSONArray;
        try {
            int i = controlFlag;
            jSONArray = new JSONArray();
            for (TargetingRule rule : list) {
                jSONArray.put(rule.toJson());
                if (i != 0) {
                    break;
                }
            }
        } catch (Throwable th) {
            throw th;
        }
        return jSONArray;
    }

    public JSONObject toJsonFor(EvaluationContext context2) {
        try {
            if (this.valueType == ValueType.SCALAR || this.valueType == ValueType.LIST) {
                JSONObject json = toJson();
                json.put(decode(""), resolveValue(context2));
                return json;
            }
            return null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static Set<TargetingRule> filterMatching(List<TargetingRule> rules, EvaluationContext context2) {
        Set<TargetingRule> set;
        try {
            int i = controlFlag;
            set = new HashSet<>();
            for (TargetingRule targetingRule : rules) {
                Boolean evaluate = targetingRule.evaluate(context2);
                if (evaluate != null && evaluate.booleanValue()) {
                    set.add(targetingRule);
                }
                if (i != 0) {
                    break;
                }
            }
        } catch (Throwable th) {
            throw th;
        }
        return set;
    }

    public static Set<TargetingRule> filterNotMatching(List<TargetingRule> rules, EvaluationContext context2) {
        HashSet hashSet = new HashSet(rules);
        hashSet.removeAll(filterMatching(rules, context2));
        return hashSet;
    }

    public static JSONArray toJsonArrayFor(Collection<TargetingRule> rules, EvaluationContext context2) {
        JSONArray jSONArray;
        int i = controlFlag;
        jSONArray = new JSONArray();
        for (TargetingRule rule : rules) {
            JSONObject json = rule.toJsonFor(context2);
            if (json != null) {
                jSONArray.put(json);
            }
            if (i != 0) {
                break;
            }
        }
        return jSONArray;
    }

    public Boolean evaluate(EvaluationContext context2) {
        try {
            if (this.valueType == ValueType.INVALID) {
                Logger.debug(logTag, decode(""));
                return null;
            } else if (this.valueType != ValueType.SCALAR && this.valueType != ValueType.LIST && this.valueType != ValueType.MAP && this.valueType != ValueType.SET) {
                if (this.valueType == ValueType.COMPOUND) {
                    return evaluateGroup(context2);
                }
                if (this.valueType == ValueType.PROPERTY) {
                    return evaluateProperty(context2.keys());
                }
                Logger.notice(logTag, decode("") + this.valueType);
                return null;
            } else if (this.predicate == null) {
                Logger.error(logTag, decode(""));
                return null;
            } else {
                boolean accepts = this.predicate.accepts(context2);
                Object resolveValue = resolveValue(context2);
                if (resolveValue == null) {
                    return null;
                }
                if (this.valueType == ValueType.SCALAR) {
                    return evaluateScalar(resolveValue, accepts);
                }
                if (this.valueType == ValueType.LIST) {
                    return evaluateList(resolveValue, accepts);
                }
                if (this.valueType == ValueType.SET) {
                    return evaluateSet(resolveValue);
                }
                return evaluateMap(resolveValue);
            }
        } catch (Throwable th) {
            throw th;
        }
    }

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

    private static Boolean compareValues(Object resolved, Operator operator2, Object value2, boolean versionCompare) {
        try {
            if (resolved == null) {
                return null;
            }
            if ((resolved instanceof Number) && (value2 instanceof String)) {
                try {
                    value2 = Double.valueOf((String) value2);
                } catch (NumberFormatException e) {
                }
            }
            if ((resolved instanceof String) && (value2 instanceof Number)) {
                try {
                    resolved = Double.valueOf((String) resolved);
                } catch (NumberFormatException e2) {
                }
            }
            if (resolved instanceof String) {
                if (value2 == null) {
                    Logger.warn(logTag, decode(""));
                    return null;
                } else if (!(value2 instanceof String)) {
                    Logger.warn(logTag, decode("") + value2 + decode("") + value2.getClass() + decode(""));
                    return null;
                } else {
                    return compareStrings((String) resolved, operator2, (String) value2, versionCompare);
                }
            } else if (resolved instanceof Number) {
                if (value2 == null) {
                    Logger.warn(logTag, decode(""));
                    return null;
                } else if (!(value2 instanceof Number)) {
                    Logger.warn(logTag, decode("") + value2 + decode("") + value2.getClass() + decode(""));
                    return null;
                } else {
                    return compareDoubles(((Number) resolved).doubleValue(), operator2, ((Number) value2).doubleValue());
                }
            } else if ((resolved instanceof Boolean) && value2 == null) {
                if (operator2 == Operator.IS_TRUE) {
                    return (Boolean) resolved;
                }
                return null;
            } else if (resolved instanceof Boolean) {
                if (!(value2 instanceof String)) {
                    return null;
                }
                if (value2.equals(decode(""))) {
                    value2 = true;
                } else if (value2.equals(decode(""))) {
                    value2 = false;
                } else {
                    Logger.warn(logTag, decode("") + value2);
                    return null;
                }
                return compareBooleans(((Boolean) resolved).booleanValue(), operator2, ((Boolean) value2).booleanValue());
            } else {
                return null;
            }
        } catch (NumberFormatException e3) {
            throw e3;
        }
    }

    private static Boolean compareBooleans(boolean resolved, Operator operator2, boolean value2) {
        Logger.verbose(logTag, decode("") + operatorName(operator2) + decode("") + resolved + decode("") + value2);
        if (operator2 == Operator.EQUALS) {
            return resolved == value2;
        }
        Logger.warn(logTag, decode("") + operator2);
        return null;
    }

    private static Boolean compareDoubles(double resolvedNumber, Operator operator2, double value2) {
        try {
            Logger.verbose(logTag, decode("") + operatorName(operator2) + decode("") + resolvedNumber + decode("") + value2);
            double d = resolvedNumber - value2;
            if (operator2 == Operator.EQUALS) {
                return Math.abs(d) < 1.0E-8d;
            }
            if (operator2 == Operator.NOT_EQUALS) {
                return Math.abs(d) > 1.0E-8d;
            }
            if (operator2 == Operator.GREATER_THAN) {
                return d > 1.0E-8d;
            }
            if (operator2 == Operator.GREATER_OR_EQUAL) {
                return d > -1.0E-8d;
            }
            if (operator2 == Operator.LESS_THAN) {
                return d < -1.0E-8d;
            }
            if (operator2 != Operator.LESS_OR_EQUAL) {
                return null;
            }
            return d < 1.0E-8d;
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    private static Boolean compareStrings(String resolved, Operator operator2, String matcher, boolean versionCompare) {
        try {
            Logger.verbose(logTag, decode("") + operatorName(operator2) + decode("") + resolved + decode("") + matcher);
            if (operator2 == Operator.MATCHES_REGEX) {
                return matchesRegex(resolved, matcher);
            }
            if (operator2 == Operator.NOT_MATCHES_REGEX) {
                Boolean matchesRegex = matchesRegex(resolved, matcher);
                if (matchesRegex == null) {
                    return null;
                }
                return !matchesRegex;
            } else if (!versionCompare) {
                if (operator2 == Operator.EQUALS) {
                    return resolved.toLowerCase().equals(matcher.toLowerCase());
                }
                if (operator2 != Operator.NOT_EQUALS) {
                    return null;
                }
                return !resolved.toLowerCase().equals(matcher.toLowerCase());
            } else if (operator2 == Operator.EQUALS) {
                return compareVersions(resolved, matcher) == 0;
            } else if (operator2 == Operator.NOT_EQUALS) {
                return compareVersions(resolved, matcher) != 0;
            } else if (operator2 == Operator.GREATER_THAN) {
                return compareVersions(resolved, matcher) > 0;
            } else if (operator2 == Operator.GREATER_OR_EQUAL) {
                return compareVersions(resolved, matcher) >= 0;
            } else {
                if (operator2 == Operator.LESS_THAN) {
                    return compareVersions(resolved, matcher) < 0;
                }
                if (operator2 == Operator.LESS_OR_EQUAL) {
                    return compareVersions(resolved, matcher) <= 0;
                }
                return null;
            }
        } catch (NumberFormatException e) {
            Logger.info(logTag, decode(""), e);
            return null;
        }
    }

    private static Boolean matchesRegex(String matched, String matcher) {
        try {
            return Boolean.valueOf(Pattern.compile(matcher, 2).matcher(matched).matches());
        } catch (PatternSyntaxException e) {
            Logger.critical(logTag, decode("") + matcher);
            return null;
        }
    }

    private void collectKeys(Set<String> keys, EvaluationContext context2) {
        try {
            int i = controlFlag;
            if (this.value != null && this.valueType == ValueType.COMPOUND) {
                for (TargetingRule targetingRule : (List<TargetingRule>) this.value) {
                    if (targetingRule != null) targetingRule.collectKeys(keys, context2);
                    if (i != 0) {
                        return;
                    }
                }
                return;
            }
            String resolveKey = resolveKey(context2);
            if (resolveKey != null) {
                try {
                    if ("".compareTo(resolveKey) != 0) {
                        keys.add(resolveKey);
                    }
                } catch (IllegalStateException e) {
                    throw e;
                }
            }
        } catch (IllegalStateException e2) {
            throw e2;
        }
    }

    private String resolveKey(EvaluationContext context2) {
        try {
            if (!(this.predicate instanceof KeyedResponseParser)) {
                return null;
            }
            String str = KeyedResponseParser.keyOf((KeyedResponseParser) this.predicate);
            String str2 = null;
            if (str != null) {
                str2 = (String) context2.configuration().urlTemplates().get(str);
            }
            if (str2 == null) {
                throw new ApptimizeException(decode(""));
            }
            return buildUrl(str2, context2.placeholderValues(), context2.userId());
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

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

    static String substitutePlaceholders(String urlString, Map<String, Object> values) {
        try {
            int i = controlFlag;
            String str = urlString;
            Pattern compile = Pattern.compile(decode(""));
            Matcher matcher = compile.matcher(str);
            while (matcher.find()) {
                Object obj = values.get(matcher.group(1));
                if (obj == null) {
                    return null;
                }
                String encoded = URLEncoder.encode(obj.toString(), decode(""));
                String replaceFirst = matcher.replaceFirst(encoded);
                int start = matcher.start(0) + encoded.length();
                Matcher matcher2 = compile.matcher(replaceFirst);
                matcher2.region(start, replaceFirst.length());
                matcher = matcher2;
                str = replaceFirst;
                if (i != 0) {
                    break;
                }
            }
            return str;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    static URL appendQuery(URL url, String key, String value) {
        try {
            String query = url.getQuery();
            String str = (query != null && query.length() != 0) ? "" : "";
            String suffix = str + URLEncoder.encode(key.toString(), decode("")) + "" + URLEncoder.encode(value.toString(), decode(""));
            return new URL(url.toString() + suffix);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public Set<String> keys(EvaluationContext context2) {
        HashSet hashSet = new HashSet();
        collectKeys(hashSet, context2);
        return hashSet;
    }

    static int compareVersions(String resolved, String value2) {
        int i = controlFlag;
        Matcher matcher = versionPattern.matcher(resolved);
        Matcher matcher2 = versionPattern.matcher(value2);
        boolean hasFirst = true;
        boolean hasSecond = true;
        while (hasFirst || hasSecond) {
            int first = 0;
            hasFirst = matcher.find();
            if (hasFirst) {
                first = Integer.parseInt(matcher.group());
            }
            int second = 0;
            hasSecond = matcher2.find();
            if (hasSecond) {
                second = Integer.parseInt(matcher2.group());
            }
            if (first < second) {
                return -1;
            }
            if (first > second) {
                return 1;
            }
            if (i != 0) {
                break;
            }
        }
        return 0;
    }

    private Boolean evaluateList(Object resolved, boolean versionCompare) {
        try {
            int i = controlFlag;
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
                Boolean bool = Boolean.FALSE;
                for (Object next : list) {
                    if (next == null) {
                        bool = null;
                        Logger.verbose(logTag, decode("") + resolved + decode(""));
                        continue;
                    }
                    if (resolved.equals(next)) {
                        bool = Boolean.TRUE;
                        Logger.verbose(logTag, decode("") + resolved + decode("") + next);
                        if (i == 0) {
                            break;
                        }
                    }
                    Boolean compareValues = compareValues(resolved, Operator.EQUALS, next, versionCompare);
                    if (compareValues == null) {
                        bool = null;
                        continue;
                    }
                    if (compareValues.booleanValue()) {
                        bool = Boolean.TRUE;
                        if (i == 0) {
                            break;
                        }
                    }
                    if (i != 0) {
                        break;
                    }
                }
                if (bool == null) {
                    return null;
                }
                if (this.operator == Operator.NOT_IN_LIST) {
                    return Boolean.valueOf(!bool.booleanValue());
                }
                if (this.operator == Operator.IN_LIST) {
                    return bool;
                }
                return null;
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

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
                Set<String> set2 = (Set) resolved;
                HashSet hashSet = new HashSet(set);
                hashSet.retainAll(set2);
                return new Boolean(!hashSet.isEmpty());
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    private Boolean evaluateMap(Object resolved) {
        try {
            int i = controlFlag;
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
                    if (i != 0) {
                        break;
                    }
                }
                return false;
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    private Boolean evaluateGroup(EvaluationContext context2) {
        Boolean evaluate;
        try {
            int i = controlFlag;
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
                    Boolean bool = Boolean.TRUE;
                    for (TargetingRule targetingRule : list) {
                        if (targetingRule == null) {
                            bool = null;
                            continue;
                        }
                        Boolean evaluate2 = targetingRule.evaluate(context2);
                        if (evaluate2 == null) {
                            bool = null;
                            continue;
                        }
                        if (!evaluate2.booleanValue()) {
                            bool = Boolean.FALSE;
                            if (i == 0) {
                                return bool;
                            }
                        }
                        if (i != 0) {
                            return bool;
                        }
                    }
                    return bool;
                } else if (this.operator == Operator.OR) {
                    Boolean bool2 = Boolean.FALSE;
                    for (TargetingRule targetingRule2 : list) {
                        if (targetingRule2 == null) {
                            bool2 = null;
                            continue;
                        }
                        Boolean evaluate3 = targetingRule2.evaluate(context2);
                        if (evaluate3 == null) {
                            bool2 = null;
                            continue;
                        }
                        if (evaluate3.booleanValue()) {
                            bool2 = Boolean.TRUE;
                            if (i == 0) {
                                return bool2;
                            }
                        }
                        if (i != 0) {
                            return bool2;
                        }
                    }
                    return bool2;
                } else if (this.operator == Operator.NOT) {
                    if (list.size() != 1) {
                        Logger.notice(logTag, decode(""));
                        return null;
                    }
                    TargetingRule targetingRule3 = list.get(0);
                    if (targetingRule3 == null || (evaluate = targetingRule3.evaluate(context2)) == null) {
                        return null;
                    }
                    return Boolean.valueOf(!evaluate.booleanValue());
                } else if (this.operator != Operator.IS_UNDEFINED && this.operator != Operator.IS_DEFINED) {
                    return null;
                } else {
                    if (list.size() != 1) {
                        Logger.notice(logTag, decode("") + operatorName(this.operator) + decode(""));
                        return null;
                    }
                    TargetingRule targetingRule4 = list.get(0);
                    if (targetingRule4 == null) {
                        return Boolean.valueOf(this.operator == Operator.IS_UNDEFINED);
                    }
                    Boolean evaluate4 = targetingRule4.evaluate(context2);
                    if (evaluate4 == null) {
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

    private Object resolveValue(EvaluationContext context2) {
        try {
            if (this.valueType != ValueType.SCALAR && this.valueType != ValueType.LIST && this.valueType != ValueType.MAP && this.valueType != ValueType.SET) {
                throw new IllegalStateException(decode(""));
            }
            if (this.predicate == null) {
                return null;
            }
            Object evaluate = this.predicate.evaluate(context2);
            if (evaluate == null) {
                this.predicate.reset();
            }
            return evaluate;
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    private static Object lookupProperty(String key, PropertyStore properties) {
        Object obj;
        if (!hasProperty(key, properties)) {
            return null;
        }
        try {
            obj = properties.get(key);
            if (obj == null) {
                Logger.info(logTag, decode("") + key);
            }
        } catch (RuntimeException e) {
            Logger.info(logTag, decode("") + key, e);
            Logger.info(logTag, decode("") + key);
            obj = null;
        }
        return obj;
    }

    private static boolean hasProperty(String name, PropertyStore properties) {
        boolean hasKey = properties.hasKey(name);
        if (!hasKey) {
            Logger.info(logTag, decode("") + name + decode(""));
        }
        return hasKey;
    }

    static Operator parseOperator(String source) {
        Operator fromString = Operator.fromString(source);
        if (fromString == Operator.UNRECOGNIZED) {
            Logger.error(logTag, decode("") + source + decode(""));
        }
        return fromString;
    }

    static String operatorName(Operator operator2) {
        try {
            if (operator2 == Operator.UNRECOGNIZED) {
                Logger.warn(logTag, decode("") + operator2 + decode(""));
            }
            return operator2.toString();
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    static ValueType valueTypeOf(Operator operator2) {
        try {
            if (operatorTypes.containsKey(operator2)) {
                return operatorTypes.get(operator2);
            }
            Logger.warn(logTag, decode("") + operator2 + decode(""));
            return ValueType.INVALID;
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
