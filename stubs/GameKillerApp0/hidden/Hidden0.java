// Stand-in for the packer runtime's hidden class initialiser, called from a packed class's static
// block. The real one prepares the packed class's native state; this stand-in has none to prepare.
package GameKillerApp0.hidden;

public class Hidden0 {
    public static void special_clinit_6_70(Class<?> clazz) {
    }
}
