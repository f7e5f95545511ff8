/*
 * Reads an HTML template file line by line and replaces every occurrence of each replacement key
 * with its value, but only on lines containing "{{" or "{%". One Runnable handles both stages: the
 * first run() does the load and stores either result or error, then posts itself to the handler.
 * The second run() sees that stored state and reports it to the content's listener. Failures while
 * reading, including out-of-memory, end as ERROR_LOADING_WEB_VIEW instead of propagating.
 */
package com.app.web;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import com.app.core.WebContent;
import com.app.core.error.ErrorCode;
import com.app.log.ErrorReporter;

class TemplateLoader implements Runnable {
    final JSONObject params;
    final WebContent content;
    /**
     * Set only when loading fails and checked first in run(), so a failure is reported even though
     * result stays null.
     */
    ErrorCode error;
    private final Handler handler;
    private final File htmlFile;
    private final Map<String, String> replacements;
    /**
     * Non-null only after the whole file has been read; its presence marks the delivery run.
     */
    private String result;

    TemplateLoader(WebContent content, JSONObject params, File htmlFile, Map<String, String> replacements, Handler handler) {
        this.content = content;
        this.params = params;
        this.htmlFile = htmlFile;
        this.replacements = replacements;
        this.handler = handler;
        this.result = null;
        this.error = null;
    }

    @Override
    public void run() {
        if(this.error != null) {
            try {
                this.content.getListener().onLoadFailed(this.content, this.error);
            } catch (Exception e) {
                ErrorReporter.report(this.getClass(), "run[post error]", e);
            }
        } else if(this.result != null) {
            try {
                this.content.getListener().onLoaded(this.content, this.result);
            } catch (Exception e) {
                ErrorReporter.report(this.getClass(), "run[post success]", e);
            }
        } else {
            try (FileReader fileReader = new FileReader(this.htmlFile)) {
                try (BufferedReader reader = new BufferedReader(fileReader)) {
                    Set<Map.Entry<String, String>> entries = this.replacements.entrySet();
                    Iterator<Map.Entry<String, String>> sizeIterator = entries.iterator();

                    // Reserve room for the file plus the expanded replacement values
                    int capacity;
                    // Adds three times each value's length, so values of length 10 and 4 reserve
                    // 42 chars before the file size is added.
                    for(capacity = 0; sizeIterator.hasNext(); capacity += 3 * sizeIterator.next().getValue().length()) {
                        ;
                    }

                    // length() is the byte size of the file, cast to int, so a 1000-byte file with
                    // the values above gives 1042.
                    capacity += (int)this.htmlFile.length();
                    StringBuilder sb = new StringBuilder(capacity);
                    StringBuilder replaceSb = new StringBuilder(2048);

                    while(true) {
                        String line = reader.readLine();
                        if(line == null) {
                            this.result = sb.toString();
                            break;
                        }

                        int i;
                        int indexCommand = line.indexOf("{{");
                        int indexIf = line.indexOf("{%");
                        // Picks the earlier marker when both are present; when only one is found,
                        // max skips the -1. For example, 5 and -1 give 5, 5 and 8 give 5, and -1
                        // and -1 give -1.
                        if(indexCommand != -1 && indexIf != -1) {
                            i = Math.min(indexCommand, indexIf);
                        } else {
                            i = Math.max(indexCommand, indexIf);
                        }

                        if(i == -1) {
                            sb.append(line);
                        } else {
                            replaceSb.setLength(0);
                            replaceSb.append(line);
                            Iterator<Map.Entry<String, String>> entryIterator = entries.iterator();

                            while(entryIterator.hasNext()) {
                                Map.Entry<String, String> entry = entryIterator.next();
                                String replaceWhat = entry.getKey();
                                String replaceTo = entry.getValue();
                                int replaceWhatLength = replaceWhat.length();

                                // The first key is searched from the first marker. Each later key
                                // starts with i at -1 after the previous loop ends, and indexOf
                                // treats that as 0.
                                while((i = replaceSb.indexOf(replaceWhat, i)) != -1) {
                                    replaceSb.replace(i, i + replaceWhatLength, replaceTo);
                                    // Skipping past the inserted text keeps a value that contains
                                    // its own key from being matched again.
                                    i += replaceTo.length();
                                }
                            }

                            sb.append(replaceSb);
                        }

                        // Every line, including the last, gets "\n", so the output always ends
                        // with a newline and uses only "\n" line endings.
                        sb.append("\n");
                    }
                }
            } catch (OutOfMemoryError oom) {
                // Wrapped in an Exception for the reporter; result stays null, so the error code
                // below is set.
                ErrorReporter.report(this.getClass(), "run[oom]", new Exception(oom));
            } catch (Exception e) {
                ErrorReporter.report(this.getClass(), "run[format html]", e);
            }

            // Reaching here without a result, from an exception or an empty read path, marks the
            // load as failed.
            if(this.result == null) {
                this.error = ErrorCode.ERROR_LOADING_WEB_VIEW;
            }

            // Reposts this same object so the next run() takes the error or success branch on the
            // handler's thread.
            this.handler.post(this);
        }
    }
}
