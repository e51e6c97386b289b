package tw.com.fensavia.rxdblib;

/**
 * Looks up the id of one of the app's resources by its type and name, through the app's R classes.
 */
public class DBGetResource
{
    public static int getResourseIdByName(String packageName, String type, String name)
    {
        try {
            return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
