import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Very simple class loader that resolves resource names as file paths.
 */
public class myClassLoader extends ClassLoader {

  protected URL findResource(String name) {
    File f = new File(name);
    try {
      if (f.exists()) {
        return f.toURL();
      }
    }catch(MalformedURLException e) {
      e.printStackTrace();
    }

    return super.findResource(name);
  }
}
