/*
 * Builds one EvaluationContext in the constructor from a fixed attribute map stored under
 * EventType.ACTIVE, plus a value set named grp, and checks rule results as Boolean true, false or
 * null, where null means unknown. Rules come from TargetingRule's private constructor through
 * reflection, with the value type chosen by TargetingRule.valueTypeOf for the operator. ev puts a
 * CustomPredicate on one attribute. t, f and u give rules that are true, false and unknown in this
 * context, and group nests them under a logical operator. The last test checks how a
 * TestDefinition splits its rules into configs and settings JSON.
 */
package com.apptimize;

import static com.apptimize.Operator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The targeting-rule engine: three-valued evaluation of every operator family against a user's attributes. */
@RunWith(RobolectricTestRunner.class)
public class TargetingRuleTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    private final EvaluationContext ctx;

    public TargetingRuleTest() {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("n", 5);
        attrs.put("s", "Hello");
        attrs.put("b", true);
        // The key nul is present with a null value, while keys such as absent or zz are missing;
        // the property tests tell these two cases apart.
        attrs.put("nul", null);
        Map<String, Object> item = new HashMap<>();
        item.put("k", 1);
        item.put("j", 3);
        attrs.put("list", Collections.singletonList(item));
        Map<String, java.util.Set<String>> groups = new HashMap<>();
        // The set {b, c} under the name grp is what INTERSECTS reads through a NamedPredicate.
        groups.put("grp", new HashSet<>(Arrays.asList("b", "c")));
        AttributeStore attributes = new AttributeStore(new ConfigStorageTest.MemoryStore(), ConfigStorageTest.env(new ApptimizeOptions()));
        attributes.tryStore(EventType.ACTIVE, attrs);
        ctx = new EvaluationContext(attributes, Collections.<String, String>emptyMap(),
                Collections.<String, Object>emptyMap(), 1, Collections.<String, Object>emptyMap()).withValues(groups);
    }

    // The rule's own (private) constructor: the hidden JSON keys leave fromJson unable to tell predicate, operator and value apart.
    static TargetingRule rule(Operator op, RulePredicate predicate, Object value) throws Exception {
        // The constructor is found by its exact parameter types, so a change to its signature
        // fails here with NoSuchMethodException. The SdkContext argument is always passed as null.
        Constructor<TargetingRule> c = TargetingRule.class.getDeclaredConstructor(ValueType.class, RulePredicate.class,
                Operator.class, Object.class, SdkContext.class);
        c.setAccessible(true);
        return c.newInstance(TargetingRule.valueTypeOf(op), predicate, op, value, null);
    }

    private Boolean ev(Operator op, String attr, Object value) throws Exception {
        return rule(op, new CustomPredicate(attr), value).evaluate(ctx);
    }

    private TargetingRule t() throws Exception { return rule(EQUALS, new CustomPredicate("n"), 5); }
    private TargetingRule f() throws Exception { return rule(EQUALS, new CustomPredicate("n"), 6); }
    /**
     * Unknown, because the attribute absent is not stored, as the scalar test asserts.
     */
    private TargetingRule u() throws Exception { return rule(EQUALS, new CustomPredicate("absent"), 1); }

    private Boolean group(Operator op, TargetingRule... rules) throws Exception {
        // A group is a rule with no predicate whose value is the list of child rules, and that
        // list may hold nulls.
        return rule(op, null, Arrays.asList(rules)).evaluate(ctx);
    }

    @Test
    public void scalarRulesCompareNumbersWithEpsilonAndStringsIgnoringCase() throws Exception {
        // Numbers compare within a tolerance. 5.000000001 counts as equal to 5, while 5.0001 does
        // not, so the tolerance lies between 1e-9 and 1e-4.
        assertEquals(true, ev(EQUALS, "n", 5.000000001));
        assertEquals(false, ev(EQUALS, "n", 5.0001));
        assertEquals(false, ev(NOT_EQUALS, "n", 5.000000001));
        // 4.999999999 is within the tolerance of 5, so it counts as equal and 5 is not greater
        // than it.
        assertEquals(false, ev(GREATER_THAN, "n", 4.999999999));
        assertEquals(true, ev(GREATER_OR_EQUAL, "n", 5.000000001));
        assertEquals(true, ev(LESS_THAN, "n", 6));
        assertEquals(false, ev(LESS_OR_EQUAL, "n", 4));
        // A number attribute matches the string "5". The reverse, a string attribute against the
        // number 5, is unknown instead.
        assertEquals(true, ev(EQUALS, "n", "5"));
        assertEquals(true, ev(EQUALS, "s", "hELLO"));
        assertEquals(false, ev(NOT_EQUALS, "s", "hello"));
        // The regex matches Hello even though the pattern's letters differ in case, so regex
        // matching ignores case as well.
        assertEquals(true, ev(MATCHES_REGEX, "s", "h.*O"));
        assertEquals(false, ev(NOT_MATCHES_REGEX, "s", "h.*"));
        // A pattern that does not compile gives unknown instead of an exception.
        assertNull(ev(MATCHES_REGEX, "s", "("));
        assertNull(ev(EQUALS, "s", 5));
        assertNull(ev(GREATER_THAN, "s", "a"));
        assertEquals(true, ev(IS_TRUE, "b", null));
        assertNull(ev(EQUALS, "absent", 1));
        // A rule with no predicate has nothing to read, so its result is unknown.
        assertNull(rule(EQUALS, null, 1).evaluate(ctx));
    }

    @Test
    public void listSetAndAttributeRulesKeepUnknownsUnknown() throws Exception {
        assertEquals(true, ev(IN_LIST, "s", Arrays.asList("x", "HELLO")));
        assertEquals(false, ev(NOT_IN_LIST, "s", Arrays.asList("x", "HELLO")));
        assertEquals(true, ev(NOT_IN_LIST, "s", Arrays.asList("y")));
        assertEquals(true, ev(IN_LIST, "n", Arrays.<Object>asList("5", 7)));
        // A null entry turns a miss into unknown instead of false, but a hit still gives true.
        assertNull(ev(IN_LIST, "s", Arrays.asList(null, "y")));
        assertEquals(true, ev(IN_LIST, "s", Arrays.asList(null, "hello")));
        // The stored set {b, c} shares b with {a, b}.
        assertEquals(true, rule(INTERSECTS, new NamedPredicate("grp"), new HashSet<>(Arrays.asList("a", "b"))).evaluate(ctx));
        assertEquals(false, rule(INTERSECTS, new NamedPredicate("grp"), Collections.singleton("x")).evaluate(ctx));
        // Each map in the list attribute is tried. The item's k, stored as 1, matches 1.0; a
        // different value or a key the item lacks gives false, not unknown.
        assertEquals(true, ev(MATCHES_ATTRIBUTES, "list", Collections.singletonMap("k", 1.0)));
        assertEquals(false, ev(MATCHES_ATTRIBUTES, "list", Collections.singletonMap("k", 2)));
        assertEquals(false, ev(MATCHES_ATTRIBUTES, "list", Collections.singletonMap("other", 1)));
    }

    @Test
    public void groupsCombineTrueFalseAndUnknown() throws Exception {
        // AND is false if any child is false and otherwise unknown if any child is unknown; OR is
        // true if any child is true and otherwise unknown if any child is unknown.
        assertNull(group(AND, t(), u()));
        assertEquals(false, group(AND, u(), f()));
        assertEquals(true, group(AND, t(), t()));
        assertEquals(true, group(OR, u(), t()));
        assertNull(group(OR, f(), u()));
        assertEquals(false, group(OR, f(), f()));
        assertEquals(false, group(NOT, t()));
        assertNull(group(NOT, u()));
        // NOT takes exactly one child; with two, the result is unknown.
        assertNull(group(NOT, t(), t()));
        // IS_DEFINED asks only whether its child is known, so the false rule counts as defined.
        assertEquals(false, group(IS_DEFINED, u()));
        assertEquals(true, group(IS_UNDEFINED, u()));
        assertEquals(true, group(IS_DEFINED, f()));
        // An empty AND is unknown, not true, and a null child also makes AND unknown. A lone null
        // child counts as undefined.
        assertNull(group(AND));
        assertNull(group(AND, t(), null));
        assertEquals(true, group(IS_UNDEFINED, (TargetingRule) null));
    }

    @Test
    public void propertyRulesTestPresenceNullnessAndOperatorNames() throws Exception {
        // Property rules take no attribute and name the property in the value. nul exists even
        // though its value is null, and a missing key like zz also counts as null.
        assertEquals(true, ev(EXISTS, null, "nul"));
        assertEquals(true, ev(IS_NULL, null, "nul"));
        assertEquals(true, ev(IS_NOT_NULL, null, "n"));
        assertEquals(true, ev(NOT_EXISTS, null, "zz"));
        assertEquals(true, ev(IS_NULL, null, "zz"));
        // OR names an Operator, so it passes; XOR does not.
        assertEquals(true, ev(IS_OPERATOR, null, "OR"));
        assertEquals(false, ev(IS_OPERATOR, null, "XOR"));
        assertEquals(true, ev(IS_NOT_OPERATOR, null, "XOR"));
        assertEquals(true, ev(IS_NULL, null, null));
        assertEquals(false, ev(EXISTS, null, null));
    }

    @Test
    public void experimentSplitsItsRulesByContextAndCollectsLookupKeys() throws Exception {
        List<TargetingRule> rules = Arrays.asList(t(), f(), u());
        // the settings JSON holds the settings rules that do not match, a rule without a predicate among them
        List<TargetingRule> settings = Arrays.asList(rule(EQUALS, new CustomPredicate("s"), "x"), rule(EQUALS, null, 1), t());
        TestDefinition exp = new TestDefinition(new Targeting(rules), new Schedule(settings),
                null, 1L, null, "e", null, null, Collections.<Action>emptyList());
        // Of t, f and u, only the true rule reaches the configs JSON.
        assertEquals(1, exp.toConfigsJson(ctx).length());
        assertEquals(2, exp.toSettingsJson(ctx).length());
        String settingsJson = exp.toSettingsJson(ctx).toString();
        // The text Hello can only come from the context, so each written settings rule carries the
        // user's current value. The absence of "5" shows the matching t was left out.
        assertTrue(settingsJson, settingsJson.contains("Hello") && !settingsJson.contains("5"));
        assertEquals(Collections.singleton(rules.get(0)), TargetingRule.filterMatching(rules, ctx));
        // AND over t, f and u is false because f is false, so nothing is written for it.
        assertEquals(0, TargetingRule.toJsonArrayFor(Collections.singleton(rule(AND, null, rules)), ctx).length());
        // A group keeps a child that failed to parse as null; collecting its lookup keys must skip it.
        assertTrue(rule(AND, null, Arrays.asList(t(), null)).lookupUrls(ctx).isEmpty());
    }
}
