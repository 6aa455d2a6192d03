import java.io.File;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ClassLoadingTest {
   // Every class of the tree loads and runs its static initialiser.
   @Test
   void everyClassLoads() throws Exception {
      File[] sources = new File("src/main/java").listFiles((dir, name) -> name.endsWith(".java"));
      // Fails if the working directory is not the project root, where listFiles finds no sources.
      assertTrue(sources.length >= 110);
      for(File source : sources) {
         String name = source.getName().replace(".java", "");
         // initialize = true runs each static initialiser, so one that throws fails the test.
         Class.forName(name, true, ClassLoadingTest.class.getClassLoader());
      }
   }
}
