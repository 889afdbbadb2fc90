/*
 * Plain JVM unit tests, run without Robolectric, covering UrlUtil's query parsing and encoding and
 * ValueConverter's number, string and JSON conversions. They pin what each call returns for empty,
 * null or malformed input.
 */
package com.lorrazo.ba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.util.ArrayMap;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.ba.util.MapKeyComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** UrlUtil's parameter rules and ValueConverter's conversions. */
public class ValueRulesTest {

	@Test
	public void urlParameters() {
		Map<String, String> m = UrlUtil.getUrlParams("act://x/?a=1&b=[[c=2&d=e:f]]&g=%E6%97%A0&h&i=[[j");
		// [[...]] keeps the inner & and = in b's value, %-escapes are decoded, bare h gives an
		// empty value, and an unclosed [[ is dropped (i=j).
		assertEquals("{a=1, b=c=2&d=e:f, g=无, h=, i=j}", m.toString());
		assertEquals("q1", UrlUtil.getParamValue("cmd://busquery/?cap=q1", "cap"));
		assertNull(UrlUtil.getUrlParam("cmd://busquery/", "cap"));
		// encodeParam yields = plus the encoded value plus &, and null yields =&.
		assertEquals("act://d/?A=%E6%97%A0&B=&", "act://d/?A" + UrlUtil.encodeParam("无") + "B" + UrlUtil.encodeParam(null));
		assertEquals(UrlUtil.getVerifyCode("u"), UrlUtil.sign("u"));
		// The verify code is 32 characters long.
		assertEquals(32, UrlUtil.makeVerifyCode("u").length());
	}

	@Test
	public void numbersAndStrings() {
		// An empty string gives 0, but non-numeric text throws.
		assertEquals(0, ValueConverter.toDouble(""), 0);
		assertEquals(2.5, ValueConverter.toDouble("2.5"), 0);
		try {
			ValueConverter.toDouble("x");
			throw new AssertionError();
		} catch (NumberFormatException e) {
		}
		// 3.0 parses to 3, while text or null gives 0 and objToStr(null) stays null.
		assertEquals(3, ValueConverter.IntParser.parse("3.0"));
		assertEquals(0, ValueConverter.Numbers.toInt("abc"));
		assertEquals(0, ValueConverter.IntConverter.toInt(null));
		assertEquals(Long.valueOf(0), ValueConverter.objToLong(null));
		assertNull(ValueConverter.objToStr(null));
		assertEquals("0", ValueConverter.normalizeNumber(null));
		// Rounds to two decimals: 1.2345 becomes 1.23.
		assertEquals(1.23, ValueConverter.round(1.2345), 0);
	}

	@Test
	public void numbersAndTextInOneColumnSortInOneOrder() {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String v : new String[] { "2", "abc", "1" })
			rows.add(Collections.singletonMap("k", (Object) v));
		// Numeric strings sort by value and come before text: 1, 2, abc.
		MapKeyComparator.sortByKey(rows, "k", true);
		assertEquals("[{k=1}, {k=2}, {k=abc}]", rows.toString());
	}

	@Test
	public void jsonRoundTripKeepsOrderTypesAndMutability() {
		// Parsed JSON objects are ArrayMaps that keep key order.
		Map<String, Object> m = ValueConverter.jsonToMap("{\"z\":\"1\",\"a\":[{\"k\":2}],\"n\":null}");
		assertTrue(m instanceof ArrayMap);
		((List) m.get("a")).add("x");
		// Serialising keeps the order z, a, n, writes null, and includes the added element.
		assertEquals("{\"z\":\"1\",\"a\":[{\"k\":2},\"x\"],\"n\":null}", ValueConverter.serialize(m));
		assertEquals("1", ValueConverter.toMap(ValueConverter.mapToJson(m)).get("z"));
		try {
			// Malformed JSON raises CtRuntimeException.
			ValueConverter.parseJson("{");
			throw new AssertionError();
		} catch (CtRuntimeException e) {
		}
	}
}
