/*
 * Builds a swipe request in one of two forms and pairs it with an OK/fail response. The first form
 * is a start point, an end point and a step count; the second is a list of points with steps per
 * segment. The constructor used picks the form, and the nested request's getMessage writes only
 * that form's keys into the message Bundle, flattening points through segmentsToIntArray.
 * getScriptLines turns the same request into a Java, Kotlin or Python line that replays the swipe.
 * The static converters move points between comma strings, flat int arrays and Java source text.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.command.OkFailResponse;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

import java.util.Arrays;
import java.util.Locale;

/**
 * Performs a swipe from one coordinate to another using the number of steps
 * to determine smoothness and speed.
 *
 *  x0: X-axis value for the starting coordinate.
 *  y0: Y-axis value for the starting coordinate.
 *  x1: X-axis value for the ending coordinate.
 *  y1: Y-axis value for the ending coordinate.
 *  steps: is the number of steps for the swipe action.
 */
public class SwipeCommand extends UiAutomatorHelperCommand {
    /**
     * Bundle keys written by the request's getMessage; a single request never writes both the
     * segment keys and the start/end keys.
     */
    public static final String CMD_NAME = "swipe";
    public static final String ARG_START_X = "startX";
    public static final String ARG_START_Y = "startY";
    public static final String ARG_END_X = "endX";
    public static final String ARG_END_Y = "endY";
    public static final String ARG_STEPS = "steps";
    public static final String ARG_SEGMENTS = "segments";
    public static final String ARG_SEGMENT_STEPS = "segmentSteps";
    public static final int DEFAULT_STEPS = 20;
    public static final int DEFAULT_SEGMENT_STEPS = 20;

    public SwipeCommand(int startX, int startY, int endX, int endY, int steps) {
        // The id is read once, so the request and the response carry the same value.
        int id = getId();
        setCommandRequest(new SwipeCommand.CommandRequest(id, startX, startY, endX, endY, steps));
        setCommandResponse(new OkFailResponse(id));
    }

    /**
     * Performs a swipe between points in the Point array.
     * @param segments is each point of touch in the swipe
     * @param segmentSteps is the number of steps for the swipe action
     */
    public SwipeCommand(Point[] segments, int segmentSteps) {
        int id = getId();
        setCommandRequest(new SwipeCommand.CommandRequest(id, segments, segmentSteps));
        setCommandResponse(new OkFailResponse(id));
    }

    /**
     * Parses a flat comma list of x,y integers into Points by pairing consecutive values, so
     * "10,20,30,40" gives (10,20) and (30,40). An empty string or an odd count of values throws
     * IllegalArgumentException, and a non-integer value makes Integer.parseInt throw
     * NumberFormatException. Trailing empty fields are dropped by split, so "10,20," still gives
     * one point.
     */
    @NonNull
    public static Point[] stringToSegments(@NonNull String segmentsStr) {
        if(!TextUtils.isEmpty(segmentsStr)) {
            final String points[] = segmentsStr.split("[,]");
            if (points.length%2 == 0) {
                // The index i walks every second value and i/2 is the point slot, so i=2 fills
                // segments[1].
                final Point segments[] = new Point[points.length/2];
                for (int i = 0; i < points.length; i += 2) {
                    Point p = new Point(Integer.parseInt(points[i]), Integer.parseInt(points[i + 1]));
                    segments[i / 2] = p;
                }
                return segments;
            }
            else {
                throw new IllegalArgumentException("String contains an odd number of points");
            }
        }
        else {
            throw new IllegalArgumentException("Cannot convert an empty string of points");
        }
    }

    /**
     * Inverse of segmentsToIntArray: pairs points[i] with points[i+1], so {1,2,3,4} becomes
     * (1,2),(3,4); an empty array throws IllegalArgumentException.
     */
    @NonNull
    public static Point[] intArrayToSegments(@NonNull int[] points) {
        if (points.length != 0) {
            Point segments[] = new Point[points.length/2];
            for (int i = 0; i < points.length; i += 2) {
                Point p = new Point(points[i], points[i + 1]);
                segments[i / 2] = p;
            }
            return segments;
        }
        else {
            throw new IllegalArgumentException("Invalid points array");
        }
    }

    /**
     * Converts an array of Points into an array of integers.
     *
     * @param segments is the array of points.
     * @return the array of integers with every pair of points representing a Point.
     */
    @NonNull
    public static int[] segmentsToIntArray(@NonNull Point[] segments) {
        // Empty input throws, so a request built with an empty point array fails in getMessage and
        // in the Python script line.
        if (segments.length != 0) {
            // Two slots per point; the loop steps through the int array two at a time and reads
            // point i/2, so (5,6),(7,8) becomes {5,6,7,8}.
            final int[] ints = new int[segments.length * 2];
            for (int i = 0; i < ints.length; i += 2) {
                Point p = segments[i / 2];
                ints[i] = p.x;
                ints[i + 1] = p.y;
            }
            return ints;
        }
        else {
            throw new IllegalArgumentException("Empty segments array");
        }
    }

    /**
     * Converts an array of Points into a Java source string.
     *
     * @param segments is the array of points.
     * @return A string with the array of points in Java formatted as follows:
     *         new Point[] {new Point(x0, y0), new Point(x1, y1), ...}
     */
    @NonNull
    public static String segmentsToPointArrayJavaStr(@NonNull Point[] segments) {
        // The leading space is part of the output and lands after the opening parenthesis of the
        // generated call, as in "mDevice.swipe( new Point[] {new Point(1, 2)}, 20);".
        final StringBuilder sb = new StringBuilder(" new Point[] {");
        if (segments.length != 0) {
            boolean first = true;
            for (Point s : segments) {
                // first suppresses the separator before the first point, giving "new Point(1, 2),
                // new Point(3, 4)".
                if (!first) {
                    sb.append(", ");
                }
                sb.append("new Point(").append(s.x).append(", ").append(s.y).append(")");
                first = false;
            }
        }
        else {
            // Empty input throws before the closing brace is appended.
            throw new IllegalArgumentException("Empty segments array");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Chooses the template by language code and by the form the request holds, where a non-null
     * mSegments means the point form. Codes 4, 7 and 2 produce Java, Kotlin and Python, 1 and 6
     * return NOT IMPLEMENTED, and any other code returns text naming the command and the code.
     * Locale.ENGLISH keeps the %d digits ASCII whatever the device locale.
     */
    @Override
    public String getScriptLines(int language) {
        String cmds;
        // The cast holds because both constructors store this nested CommandRequest.
        final SwipeCommand.CommandRequest commandRequest = (CommandRequest) mCommandRequest;

        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                if (commandRequest.mSegments != null) {
                    cmds = String.format(Locale.ENGLISH,
                            "mDevice.swipe(%s, %d);\n" +
                            "Thread.sleep(DEFAULT_TIMEOUT);",
                            segmentsToPointArrayJavaStr(commandRequest.mSegments), commandRequest.mSegmentSteps);
                }
                else {
                    cmds = String.format(Locale.ENGLISH,
                            "mDevice.swipe(%d, %d, %d, %d, %d);\n" +
                            "Thread.sleep(DEFAULT_TIMEOUT);",
                            commandRequest.mX0, commandRequest.mY0, commandRequest.mX1, commandRequest.mY1, commandRequest.mSteps);
                }
                break;
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                if (commandRequest.mSegments != null) {
                    // Kotlin turns the Java array text from segmentsToPointArrayJavaStr into
                    // arrayOf(Point(1, 2), ...).
                    cmds = String.format(Locale.ENGLISH,
                            "mDevice!!.swipe(%s, %d)\n" +
                            "Thread.sleep(DEFAULT_TIMEOUT)",
                            segmentsToPointArrayJavaStr(commandRequest.mSegments).replace(" new Point[] {", "arrayOf(")
                                    .replace("new Point(", "Point(").replace("}", ")"), commandRequest.mSegmentSteps);
                }
                else {
                    cmds = String.format(Locale.ENGLISH,
                            "mDevice!!.swipe(%d, %d, %d, %d, %d)\n" +
                            "Thread.sleep(DEFAULT_TIMEOUT)",
                            commandRequest.mX0, commandRequest.mY0, commandRequest.mX1, commandRequest.mY1, commandRequest.mSteps);
                }
                break;
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
                if (commandRequest.mSegments != null) {
                    // Python receives the points as a flat list from Arrays.toString, e.g.
                    // segments=[1, 2, 3, 4]; unlike the coordinate branch, no sleep line follows.
                    cmds = "self.vc.swipe(segments=" + Arrays.toString(segmentsToIntArray(commandRequest.mSegments)) +
                           ", segmentSteps=" + commandRequest.mSegmentSteps + ")\n";
                }
                else {
                    // The format ends with a newline so the appended sleep line starts on its own
                    // line.
                    cmds = String.format(Locale.ENGLISH,
                            "self.vc.swipe(start=(%d, %d), end=(%d, %d), steps=%d)\n",
                            commandRequest.mX0, commandRequest.mY0, commandRequest.mX1, commandRequest.mY1, commandRequest.mSteps) +
                            "self.vc.sleep(_s)";
                }
                break;
            case CodeGenerationLanguage.LANGUAGE_JS:
            case CodeGenerationLanguage.LANGUAGE_QUNIT:
                cmds = "NOT IMPLEMENTED";
                break;
            default:
                cmds = mCommandRequest.getCommandName() + " NOT IMPLEMENTED for language = " + language;
                break;
        }

        return cmds;
    }

    /**
     * Holds exactly one form. In the coordinate form mSegments is null and mSegmentSteps is -1; in
     * the point form all five coordinate fields are -1. getMessage and getScriptLines tell the
     * forms apart by checking mSegments for null.
     */
    static class CommandRequest extends com.renrinia.android.uiautomatorhelper.command.CommandRequest {
        private final int mX0;
        private final int mY0;
        private final int mX1;
        private final int mY1;
        private final int mSteps;
        private final Point[] mSegments;
        private final int mSegmentSteps;

        /**
         * The id-only constructor yields the coordinate form with every value set to -1.
         */
        public CommandRequest(int id) {
            this(id, -1, -1, -1, -1, -1);
        }

        public CommandRequest(int id, int x0, int y0, int x1, int y1, int steps) {
            super(id, SwipeCommand.CMD_NAME, UiAutomatorHelperService.MSG_SWIPE);
            mX0 = x0;
            mY0 = y0;
            mX1 = x1;
            mY1 = y1;
            mSteps = steps;
            mSegments = null;
            mSegmentSteps = -1;
        }

        public CommandRequest(int id, Point[] segments, int segmentSteps) {
            super(id, SwipeCommand.CMD_NAME, UiAutomatorHelperService.MSG_SWIPE);
            mSegments = segments;
            mSegmentSteps = segmentSteps;
            // The chained assignment gives every final coordinate field -1, since each must be
            // assigned exactly once.
            mY1 = mY0 = mX1 = mX0 = mSteps = -1;
        }

        @Override
        public Message getMessage() {
            // getData returns the base message's Bundle, which is filled in place, so the returned
            // message carries the swipe arguments.
            final Message message = super.getMessage();
            final Bundle b = message.getData();
            if (mSegments != null) {
                b.putIntArray(ARG_SEGMENTS, segmentsToIntArray(mSegments));
                b.putInt(ARG_SEGMENT_STEPS, mSegmentSteps);
            }
            else {
                b.putInt(ARG_START_X, mX0);
                b.putInt(ARG_START_Y, mY0);
                b.putInt(ARG_END_X, mX1);
                b.putInt(ARG_END_Y, mY1);
                b.putInt(ARG_STEPS, mSteps);
            }
            return message;
        }
    }
}
