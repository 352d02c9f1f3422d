/*
 * Checks the ScalarFunction classes: each describes itself as an rsb:info XML string and turns an
 * attribute value plus string parameters into a result. evaluateAll runs the function once per
 * value and joins the results; evaluate handles one value and throws DatabaseException, with the
 * function name as category, when parameters are missing.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class ScalarFunctionTest
{
	/**
	 * An empty parameter list.
	 */
	private static final String[] NONE = new String[0];

	/**
	 * Varargs shorthand for building a String array inline.
	 */
	private static String[] p(String... params)
	{
		return params;
	}

	@Test
	void everyFunctionIsDescribedAndEvaluatedThroughTheInterface() throws Exception
	{
		ScalarFunction[] functions = { new Base64DecodeFunction(), new CenterFunction(), new LeapYearFunction(),
				new OrFunction(), new RoundFunction(), new GoogleMeterFunction(), new PiFunction() };
		// Text each function's description must contain, matched by index against the array above.
		String[] titles = { "base64decode()", "center(", "leapyear(", "or(value)", "round(", "googlemeter(", "PI ( )" };
		for (int i = 0; i < functions.length; i++)
		{
			String doc = functions[i].describe();
			assertTrue(doc.startsWith("<rsb:info") && doc.contains(titles[i]) && doc.endsWith("</rsb:info>"), doc);
			// The description is a well-formed XML document.
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(doc)));
		}
		assertEquals("hello", functions[0].evaluateAll(p("aGVsbG8="), NONE));
		// Width 6 around "ab" leaves 4 pad characters, 2 on each side.
		assertEquals("**ab**", functions[1].evaluateAll(p("ab"), p("6", "*")));
		// A multi-valued attribute gives one result per value.
		assertEquals("yesno", functions[2].evaluateAll(p("2024", "2023"), p("yes", "no")));
		// "no" is false and "yes" is true, so the or is true.
		assertEquals("true", functions[3].evaluateAll(p("no"), p("yes")));
		// With no place count, round uses 2 places.
		assertEquals("3.14", functions[4].evaluateAll(p("3.14159"), NONE));
		// Without parameters the meter is 225x125 and its label is the value followed by a percent
		// sign, encoded as %25.
		assertEquals("<img src='http://chart.apis.google.com/chart?chs=225x125&cht=gom&chd=t:42&chl=42%25'>",
				functions[5].evaluateAll(p("42"), NONE));
		// PI reads no attribute value.
		assertEquals("3.141592653589793", functions[6].evaluateAll(p("ignored"), NONE));
	}

	@Test
	void base64DecodeGivesEmptyForNothing() throws Exception
	{
		Base64DecodeFunction f = new Base64DecodeFunction();
		assertEquals("", f.evaluate("", NONE));
		assertEquals("", f.evaluate(null, NONE));
	}

	@Test
	void centerPadsWithTheOddCharacterOnTheLeft() throws Exception
	{
		CenterFunction f = new CenterFunction();
		// Six minus the length 2 leaves 4 spaces, split 2 and 2.
		assertEquals("  ab  ", f.evaluate("ab", p("6")));
		// Width 7 leaves 5 pad characters; the odd one goes left, giving 3 and 2.
		assertEquals("***ab**", f.evaluate("ab", p("7", "*")));
		// Never truncated; an unparsable width counts as 0.
		assertEquals("abc", f.evaluate("abc", p("2")));
		assertEquals("ab", f.evaluate("ab", p("x")));
		DatabaseException e = assertThrows(DatabaseException.class, () -> f.evaluate("ab", NONE));
		assertEquals("center", e.getCategory());
		assertEquals("You must set one parameter.", e.getMessage());
	}

	@Test
	void leapYearUsesTheGregorianRuleAndTheGivenAnswers() throws Exception
	{
		LeapYearFunction f = new LeapYearFunction();
		// A null parameter array counts as no answers, giving "true"/"false".
		assertEquals("true", f.evaluate("2024", null));
		assertEquals("false", f.evaluate("2023", NONE));
		// 1900 divides by 100 but not by 400, so it is not a leap year; 2000 divides by 400.
		assertEquals("false", f.evaluate("1900", NONE));
		assertEquals("true", f.evaluate("2000", NONE));
		// With only a true answer, a non-leap year still gives "false".
		assertEquals("false", f.evaluate("2023", p("yes")));
		// Empty gives the false answer; an unparsable year is year 1.
		assertEquals("no", f.evaluate("", p("yes", "no")));
		assertEquals("false", f.evaluate("abc", NONE));
	}

	@Test
	void orCombinesTheValueAndTheFirstParameter() throws Exception
	{
		OrFunction f = new OrFunction();
		assertEquals("true", f.evaluate("true", p("false")));
		// "0" is false on both sides.
		assertEquals("false", f.evaluate("0", p("0")));
		// Unconvertible values count as false; later parameters are ignored.
		assertEquals("true", f.evaluate("maybe", p("1")));
		assertEquals("true", f.evaluate(null, p("true")));
		assertEquals("false", f.evaluate("0", p("garbage", "1")));
		DatabaseException e = assertThrows(DatabaseException.class, () -> f.evaluate("false", NONE));
		assertEquals("or", e.getCategory());
		assertEquals("You must provide at least one parameter.", e.getMessage());
	}

	@Test
	void roundRoundsToTheGivenPlaces() throws Exception
	{
		RoundFunction f = new RoundFunction();
		assertEquals("3.142", f.evaluate("3.14159", p("3")));
		// A negative place count rounds left of the point: 1234 to tens is 1230.
		assertEquals("1230", f.evaluate("1234", p("-1")));
		// -2.5 rounds to -2, not -3.
		assertEquals("-2", f.evaluate("-2.5", p("0")));
		// Small results are written in plain digits rather than exponent form.
		assertEquals("0.0000123", f.evaluate("0.000012345", p("7")));
		// Large integers also stay in plain digits.
		assertEquals("12345678", f.evaluate("12345678", p("0")));
		// A non-numeric value is 0; an unparsable place count is 2.
		assertEquals("0", f.evaluate("abc", NONE));
		// "x" is unparsable, so 2 places apply and 2.5 stays 2.5.
		assertEquals("2.5", f.evaluate("2.5", p("x")));
	}

	@Test
	void googleMeterWritesOneTagPerValue() throws Exception
	{
		GoogleMeterFunction f = new GoogleMeterFunction();
		String tag = "<img src='http://chart.apis.google.com/chart?chs=300x200&cht=gom&chd=t:%s&chl=Speed'>";
		assertEquals(String.format(tag, "10") + String.format(tag, "20"),
				f.evaluateAll(p("10", "20"), p("Speed", "300", "200")));
		assertEquals("<img src='http://chart.apis.google.com/chart?chs=225x125&cht=gom&chd=t:a+b&chl=a+b%25'>",
				f.evaluateAll(p("a b"), NONE));
		assertTrue(f.describe().contains("Default is 225.' default='225'"));
	}

	@Test
	void piTakesNoParameters()
	{
		PiFunction f = new PiFunction();
		DatabaseException e = assertThrows(DatabaseException.class, () -> f.evaluate(p("1")));
		// PI reports its error under the category "LOG".
		assertEquals("LOG", e.getCategory());
		assertEquals("No parameters are accepted.", e.getMessage());
	}
}
