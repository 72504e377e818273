// Rewrites the pre-AndroidX (android.support.*) type names in a library's classes.jar to their
// AndroidX names, so that emoji 0.6.0 runs beside androidx. Run by tools/android-resources.sh:
//   java -cp asm.jar:asm-commons.jar tools/SupportRemap.java <classes.jar> <output dir>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Copies each file entry of the jar to the same relative path under the output directory; class
 * files pass through ASM's ClassRemapper, which rewrites every type name beginning with a listed
 * prefix, and other entries are written unchanged.
 */
public class SupportRemap {
    /**
     * The first matching prefix wins, so the CardView entry has to stay ahead of the general
     * android/support/v7/widget/ one, or CardView would become androidx/appcompat/widget/CardView.
     */
    static final String[][] PREFIXES = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
            {"android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v7/content/res/", "androidx/appcompat/content/res/"},
            {"android/support/v7/widget/CardView", "androidx/cardview/widget/CardView"},
            {"android/support/v7/widget/", "androidx/appcompat/widget/"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] p : PREFIXES) {
                    if (name.startsWith(p[0])) return p[1] + name.substring(p[0].length());
                }
                return name;
            }
        };
        Path out = Paths.get(args[1]);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                byte[] bytes = zip.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flags of 0 copy frames and stack sizes as they are read; renaming types does
                    // not change them, so nothing is recomputed and no classes need loading.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                Path target = out.resolve(e.getName());
                // Directory entries were skipped, so the parent folders are created here for each
                // file.
                Files.createDirectories(target.getParent());
                Files.write(target, bytes);
            }
        }
    }
}
