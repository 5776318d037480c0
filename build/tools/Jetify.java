// Build step: rewrites android.support.* references in old AARs to androidx (Jetifier's processor), run from pom.xml.
// Usage: java -cp <jetifier-processor and its deps> Jetify.java OUT_DIR AAR[<path.separator>AAR...]
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        File outDir = new File(args[0]);
        outDir.mkdirs();
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        for (String path : args[1].split(File.pathSeparator)) {
            if (path.isEmpty()) continue;
            File in = new File(path);
            File out = new File(outDir, in.getName());
            if (out.isFile() && out.lastModified() >= in.lastModified()) continue;
            // entries get the current time, so they replace classes unpacked from the old archive
            Processor processor = Processor.Companion.createProcessor4(config, false, false, true, false, true,
                    null, TimestampsPolicy.Companion.getNOW());
            processor.transform2(Collections.singleton(new FileMapping(in, out)), true, false);
            System.out.println("jetified " + in.getName());
        }
    }
}
