// Stand-in for the packer runtime's native binder: on a device it binds the native methods of a
// packed class from the packer's library. Here nothing is bound; under Robolectric the shadow
// host.ShadowSharedUtil stands in for those natives.
package GameKillerApp0;

public class BmGame {
    public static void registerNativesForClass(int index, Class<?> clazz) {
    }
}
