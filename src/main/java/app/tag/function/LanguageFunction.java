/*
 * Macro that returns the default Locale's language code in lower case. It returns the default
 * Value when no locale or language is available.
 */
package app.tag.function;

import com.google.analytics.containertag.common.FunctionType;
import com.google.analytics.midtier.proto.containertag.TypeSystem.Value;

import java.util.Locale;
import java.util.Map;

/**
 * A macro that returns the user's language.
 *
 */
public class LanguageFunction extends TagFunction {
  public static final String LANGUAGE_FUNCTION_NAME = FunctionType.LANGUAGE.toString();

  /**
   * Creates a language-providing macro.
   *
   */
  public LanguageFunction() {
    super(LANGUAGE_FUNCTION_NAME);
  }

  @Override
  public Value evaluate(Map<String, Value> parameters) {
    Locale locale = Locale.getDefault();
    if (locale == null) {
      return ValueUtil.getDefaultValue();
    }
    String language = locale.getLanguage();
    if (language == null) {
      return ValueUtil.getDefaultValue();
    }
    // toLowerCase() without an argument applies the platform default locale's rules; for example,
    // "EN" becomes "en".
    return ValueUtil.objectToValue(language.toLowerCase());
  }
	@Override
	public boolean isCacheable() {
		// Not cacheable, so each evaluation rereads Locale.getDefault(), which Locale.setDefault
		// can change while the process runs.
		return false;
	}
}
