package data;

/**
 * Key bytes for the device registration. LambdaMapper reads the field only to have the class
 * loaded before a registration answer is parsed; nothing in this tree reads the contents, so the
 * array is empty.
 */
public final class DeviceKeys {
    public static final byte[] bytes = new byte[0];

    private DeviceKeys() {
    }
}
