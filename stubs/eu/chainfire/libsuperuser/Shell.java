/*
 * Stand-in for Shell of eu.chainfire.libsuperuser, which no registry here serves: runs the
 * commands for real in this machine's su or sh and returns the lines they print on standard output.
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Shell {

    /**
     * Starts the program, writes each command as a line to its standard input, then exit. Returns
     * the lines of its standard output, or null when it can't be run.
     */
    static List<String> run(String[] program, String[] commands) {
        try {
            Process process = new ProcessBuilder(program)
                    .redirectError(ProcessBuilder.Redirect.appendTo(new File("/dev/null"))).start();
            try (OutputStream stdin = process.getOutputStream()) {
                for (String command : commands) {
                    stdin.write((command + "\n").getBytes("UTF-8"));
                }
                stdin.write("exit\n".getBytes("UTF-8"));
            } catch (IOException e) {
                // the program has quit without reading its input, as su -V may; its output counts
            }
            List<String> lines = new ArrayList<>();
            BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            for (String line = stdout.readLine(); line != null; line = stdout.readLine()) {
                lines.add(line);
            }
            process.waitFor();
            return lines;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    public static class SH {
        public static List<String> run(String command) {
            return run(new String[] { command });
        }

        public static List<String> run(String[] commands) {
            return Shell.run(new String[] { "sh" }, commands);
        }
    }

    public static class SU {
        public static List<String> run(String command) {
            return Shell.run(new String[] { "su" }, new String[] { command });
        }

        /** Whether su gives a shell with uid 0. */
        public static boolean available() {
            List<String> id = run("id");
            return id != null && !id.isEmpty() && id.get(0).startsWith("uid=0(");
        }

        /** The first line su prints for -v, or for -V when internal; null when it prints none. */
        public static String version(boolean internal) {
            List<String> lines = Shell.run(new String[] { "su", internal ? "-V" : "-v" }, new String[0]);
            return lines == null || lines.isEmpty() ? null : lines.get(0);
        }
    }
}
