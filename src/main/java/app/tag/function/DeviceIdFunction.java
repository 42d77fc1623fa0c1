/*
 * Macro that returns the device's ANDROID_ID from Android secure settings, read through the stored
 * Context's content resolver on each evaluation. readAndroidId is public so tests can replace it.
 */
package app.tag.function;

import android.content.Context;
import android.provider.Settings;

import com.google.analytics.containertag.common.FunctionType;
import com.google.analytics.midtier.proto.containertag.TypeSystem.Value;
import com.google.android.gms.common.util.VisibleForTesting;

import java.util.Map;

/**
 * A macro that returns the device ID.
 *
 */
public class DeviceIdFunction extends TagFunction {
  public static final String DEVICE_ID_FUNCTION_NAME = FunctionType.DEVICE_ID.toString();
  public final Context context;

  public DeviceIdFunction(Context context) {
    super(DEVICE_ID_FUNCTION_NAME);
    this.context = context;
  }

  @Override
  public Value evaluate(Map<String, Value> parameters) {
    String androidId = readAndroidId(context);
    // A null ID becomes the default Value, which BinaryArgFunction treats as unset, making that
    // comparison false.
    return androidId == null ? ValueUtil.getDefaultValue() : ValueUtil.objectToValue(androidId);
  }

  @VisibleForTesting
  public String readAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
	@Override
	public boolean isCacheable() {
		return true;
	}
}
