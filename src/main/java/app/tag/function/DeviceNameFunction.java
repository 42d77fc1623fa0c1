/*
 * Macro that builds a device name from Build.MANUFACTURER and Build.MODEL and ignores its
 * parameters.
 */
package app.tag.function;

import android.os.Build;

import com.google.analytics.containertag.common.FunctionType;
import com.google.analytics.midtier.proto.containertag.TypeSystem.Value;

import java.util.Map;

/**
 * A macro that returns the device name.
 *
 */
public class DeviceNameFunction extends TagFunction {
  public static final String DEVICE_NAME_FUNCTION_NAME = FunctionType.DEVICE_NAME.toString();

  public DeviceNameFunction() {
    super(DEVICE_NAME_FUNCTION_NAME);
  }

  @Override
  public Value evaluate(Map<String, Value> parameters) {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // The manufacturer is prefixed only when the model doesn't already start with it and the
    // manufacturer isn't "unknown". For example, manufacturer "Maker" and model "Z1" give "Maker
    // Z1", while model "Maker Z1" is returned unchanged.
    return ValueUtil.objectToValue(model.startsWith(manufacturer)
        || manufacturer.equals("unknown") ? model : manufacturer + " " + model);
  }
	@Override
	public boolean isCacheable() {
		return true;
	}
}
