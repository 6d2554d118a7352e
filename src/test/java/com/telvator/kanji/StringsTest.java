/*
 * Tests `BfgStringsWrapper` lookups of "table/key" strings. A JSON table loaded under a file name
 * answers keys prefixed with that name minus its extension. The default `Locale` picks the
 * language, and a missing table or key answers a fixed not-found text. `getPercentOffLocalized`
 * gives `sale_icon_100` for 100 and an empty string for 0. For any other value it takes
 * `sale_icon_x` and fills in `VAR_PCT_OFF`.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvator.kanji.engine.KanjiTestBase;

import org.junit.Test;

import java.util.Locale;

/**
 * The localized strings the engine reads through BfgStringsWrapper, from mgl.bfgstrings
 * (loaded at start) and from string tables the engine loads itself.
 */
public class StringsTest extends KanjiTestBase {

	/**
	 * Each key maps language tags to text; "quit" has English only, so every locale ends on it.
	 */
	private static final String MENU = "{ \"play\": { \"en\": \"Play\", \"fr\": \"Jouer\", \"fr-CA\": \"Jouer!\", \"zh-Hant\": \"\u73a9\" },"
			+ " \"quit\": { \"en\": \"Quit\" } }";
	/**
	 * "[space]" in the English text becomes a plain space, and `VAR_PCT_OFF` is where the number
	 * goes, as "30% OFF" below shows.
	 */
	private static final String DASHBOARD = "{ \"sale_icon_x\": { \"en\": \"VAR_PCT_OFF%[space]OFF\", \"zh-Hans\": \"VAR_PCT_OFF\u6298\" },"
			+ " \"sale_icon_100\": { \"en\": \"FREE\" } }";

	@Test
	public void stringsFollowTheUserLanguageThenItsMappedLanguageThenEnglish() throws Exception {
		launch();
		assertTrue(onEngineThread(() -> BfgStringsWrapper.loadStringFile("menu.bfgstrings", MENU)));

		// `CANADA_FRENCH` matches fr-CA exactly. `FRANCE` has no fr-FR entry and drops to fr,
		// `TAIWAN` maps to zh-Hant, and `GERMANY` has no German entry and falls back to en.
		assertEquals("Jouer!", inLanguage(Locale.CANADA_FRENCH, "menu/play"));
		assertEquals("Jouer", inLanguage(Locale.FRANCE, "menu/play"));
		assertEquals("\u73a9", inLanguage(Locale.TAIWAN, "menu/play"));
		assertEquals("Play", inLanguage(Locale.GERMANY, "menu/play"));
		assertEquals("Quit", inLanguage(Locale.CANADA_FRENCH, "menu/quit"));
		// the table loaded at start
		assertEquals("Kanji", inLanguage(Locale.GERMANY, "mgl/app_title"));
	}

	@Test
	public void missingStringsAreAnsweredWithTheNotFoundText() throws Exception {
		launch();
		// The language is fixed before these lookups, since the not-found text is the same
		// whatever table or key is missing.
		Locale.setDefault(Locale.US);

		assertEquals("<string 'mgl/nope' not found>", onEngineThread(() -> BfgStringsWrapper.stringFromKey("mgl/nope")));
		assertEquals("<string 'other/app_title' not found>", onEngineThread(() -> BfgStringsWrapper.stringFromKey("other/app_title")));
		// A key with no table prefix is not found even though app_title exists in mgl, so the
		// prefix is required.
		assertEquals("<string 'app_title' not found>", onEngineThread(() -> BfgStringsWrapper.stringFromKey("app_title")));
		// no sale table is loaded yet
		assertEquals("<string 'bfgpromodashboard/sale_icon_x' not found>", onEngineThread(() -> BfgStringsWrapper.getPercentOffLocalized(30)));
	}

	@Test
	public void percentOffIsFilledInTheUserLanguage() throws Exception {
		launch();
		assertTrue(onEngineThread(() -> BfgStringsWrapper.loadStringFile("bfgpromodashboard.bfgstrings", DASHBOARD)));

		Locale.setDefault(Locale.US);
		assertEquals("30% OFF", onEngineThread(() -> BfgStringsWrapper.getPercentOffLocalized(30)));
		assertEquals("FREE", onEngineThread(() -> BfgStringsWrapper.getPercentOffLocalized(100)));
		// Zero percent off answers an empty string rather than "0% OFF".
		assertEquals("", onEngineThread(() -> BfgStringsWrapper.getPercentOffLocalized(0)));

		// Chinese gives the tenths paid: 30 percent off is 7, 25 percent off 7.5
		Locale.setDefault(Locale.CHINA);
		assertEquals("7\u6298", onEngineThread(() -> BfgStringsWrapper.getPercentOffLocalized(30)));
		// A whole number of tenths prints without a decimal part, so 30 gives 7, not 7.0.
		assertEquals("7.5\u6298", onEngineThread(() -> BfgStringsWrapper.getPercentOffLocalized(25)));
	}

	/**
	 * Sets the process-wide default `Locale`, which stays in force for any later lookup in the
	 * same test.
	 */
	private String inLanguage(Locale locale, final String key) throws Exception {
		Locale.setDefault(locale);
		return onEngineThread(() -> BfgStringsWrapper.stringFromKey(key));
	}
}
