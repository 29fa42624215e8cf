// Build-time driver for the real Android data binding generator (databinding-compiler-common).
// Run with the JDK source launcher:
//   java -cp <databinding-compiler-common + deps> build/DbGen.java <outDir> <genSrcDir> <pkg>=<resDir> [<pkg>=<resDir> ...]
// Use ONE pkg (the app's). Further pkg=resDir pairs generate base classes, but one javac pass then gives wrong Impl
// classes for them (no <pkg>.BR, includes typed as View, not in the mapper): put <data class="other.pkg.XBinding"/> in the layout instead.
// Does what AGP's data binding tasks do before javac:
//   1. LayoutXmlProcessor: strip <layout>/<data> from layouts, add binding tags -> <outDir>/res-<pkg> ; write layout-info XML -> <outDir>/layout-info
//   2. BaseDataBinder: generate abstract XBinding classes -> <genSrcDir>, class-info log -> <outDir>/class-info
//   3. write the trigger class that makes javac run androidx' ProcessDataBinding (Impl classes, BR, DataBinderMapperImpl)
import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;
import android.databinding.tool.writer.JavaFileWriter;
import java.io.File;
import java.nio.file.*;
import java.util.*;

public class DbGen {
    /**
     * Arguments are positional: a[0] is the output directory, a[1] the generated-source directory,
     * and every later argument a package=resource-directory pair. With fewer than two arguments
     * the run ends in ArrayIndexOutOfBoundsException before any work is done.
     */
    public static void main(String[] a) throws Exception {
        File out = new File(a[0]).getAbsoluteFile(), gen = new File(a[1]).getAbsoluteFile();
        File info = new File(out, "layout-info"),
             classInfo = new File(out, "class-info"), log = new File(out, "log"), v1 = new File(out, "v1");
        for (File d : new File[]{info, classInfo, log, v1, gen}) d.mkdirs();
        // Every generator step writes through this one writer. It turns a canonical class name
        // into a path under gen, so com.app.databinding.MainBinding lands in
        // gen/com/app/databinding/MainBinding.java, creating the package folders and overwriting
        // any earlier file.
        JavaFileWriter writer = new JavaFileWriter() {
            @Override public void writeToFile(String canonicalName, String contents) {
                try {
                    Path p = gen.toPath().resolve(canonicalName.replace('.', '/') + ".java");
                    Files.createDirectories(p.getParent());
                    Files.writeString(p, contents);
                } catch (Exception e) { throw new RuntimeException(e); }
            }
            @Override public void deleteFile(String canonicalName) {
                new File(gen, canonicalName.replace('.', '/') + ".java").delete();
            }
        };
        // The first pair's package becomes appPkg, and only that package receives the trigger
        // class written after the loop.
        String appPkg = null;
        int n = 0;
        for (int i = 2; i < a.length; i++) {
            // Each pair is split at its first '=', so a resource path may itself contain '='. An
            // argument with no '=' makes indexOf return -1, and substring then throws.
            String pkg = a[i].substring(0, a[i].indexOf('='));
            File res = new File(a[i].substring(a[i].indexOf('=') + 1)).getAbsoluteFile();
            if (appPkg == null) appPkg = pkg;
            // A separate layout-info folder per package keeps the listing below limited to files
            // this package's processor just wrote.
            File pkgInfo = new File(out, "layout-info-" + pkg);
            pkgInfo.mkdirs();
            File strippedRes = new File(out, "res-" + pkg); // non-incremental processResources wipes its output dir: one per package
            // 1. layouts: strip <layout>, tag views, copy res to <out>/res-<pkg>; layout-info XML per layout
            LayoutXmlProcessor proc = new LayoutXmlProcessor(pkg, writer, f -> f, true /* androidx */);
            proc.processResources(new LayoutXmlProcessor.ResourceInput(false, res, strippedRes),
                    false /* viewBinding */, true /* dataBinding */);
            proc.writeLayoutInfoFiles(pkgInfo);
            // 2. abstract base classes <pkg>.databinding.XBinding
            List<File> infoFiles = new ArrayList<>();
            // listFiles returns null when the folder cannot be read, and the guard turns that into
            // an empty list instead of a NullPointerException.
            File[] fs = pkgInfo.listFiles();
            if (fs != null) for (File f : fs) if (f.getName().endsWith(".xml")) infoFiles.add(f);
            LayoutInfoInput.Args args = new LayoutInfoInput.Args(infoFiles, List.of(), pkgInfo, List.of(),
                    classInfo, log, pkg, false, v1, true /* androidx */, false /* viewBinding */, true /* dataBinding */);
            // The lambda ignores both of its arguments and answers with the current package.
            new BaseDataBinder(new LayoutInfoInput(args), (p1, p2) -> pkg).generateAll(writer);
            // all layout-info files also go into one folder for the annotation processor
            for (File f : infoFiles) Files.copy(f.toPath(), new File(info, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            // n counts files per package, so it still includes any that were overwritten in the
            // shared folder.
            n += infoFiles.size();
        }
        // 3. trigger for ProcessDataBinding (@SupportedAnnotationTypes includes BindingBuildInfo)
        writer.writeToFile(appPkg + ".DataBindingTriggerClass",
                "package " + appPkg + ";\n@androidx.databinding.BindingBuildInfo\npublic class DataBindingTriggerClass {}\n");
        System.out.println("DbGen: " + n + " layout-info files, sources in " + gen);
    }
}
