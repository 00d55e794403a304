/*
 * Draws transition masks. For a frame number, getMask makes a bitmap that is transparent where the
 * old photo stays and black where the next one shows. Each EFFECT draws its shape for a progress p
 * from 0 to 1, using shared helpers and one shared Paint. getMask turns the frame into a progress
 * and handles the first and last frames. RECT_RANDOM also reads a static shuffled order, which
 * stays the same until reinitRect is called again.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.mask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The transition masks. A mask is opaque where the next photo shows: it grows from nothing at
 * frame 0 to the whole picture at frame ANIMATED_FRAME - 1, in the shape its effect names.
 */
public class ThemesMasking {
    /** Frames drawn per transition (the service then repeats the last one 8 times, 30 in all). */
    public static float ANIMATED_FRAME = 22;

    private static final int RECT_COLUMNS = 8;
    private static final int RECT_ROWS = 8;
    /** The grid cells of RECT_RANDOM in the order they appear. */
    private static final ArrayList<Integer> rectOrder = new ArrayList<>();
    /**
     * One Paint for all effects, with only its colour and fill style set, so shapes differ only by
     * geometry.
     */
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        PAINT.setColor(Color.BLACK);
        PAINT.setStyle(Paint.Style.FILL);
        // Runs after PAINT is set up in this block, so the first RECT_RANDOM mask already has an
        // order.
        reinitRect();
    }

    /** Shuffles the order in which RECT_RANDOM's rectangles appear. */
    public static void reinitRect() {
        // Clearing first keeps exactly 64 cells however often this is called.
        rectOrder.clear();
        for (int i = 0; i < RECT_COLUMNS * RECT_ROWS; i++) {
            rectOrder.add(i);
        }
        // Every later RECT_RANDOM mask reads this order, so the frames of one transition agree as
        // long as this is not called between them.
        Collections.shuffle(rectOrder);
    }

    /** A closed polygon through the given x, y pairs. */
    private static Path polygon(float... xy) {
        Path path = new Path();
        // xy must hold an even count of at least two values; the first pair starts the path and
        // close() joins the last point back to it.
        path.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            path.lineTo(xy[i], xy[i + 1]);
        }
        path.close();
        return path;
    }

    /** Fills everything outside the path: the "out" variants. */
    private static void drawOutside(Canvas canvas, Path path) {
        // Changes the fill type of the given path; with an inverse fill, drawPath paints the whole
        // canvas except the shape.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, PAINT);
    }

    /** Half the diagonal: a circle of this radius round the centre covers the picture. */
    private static float halfDiagonal(int w, int h) {
        // For 720 x 1280, hypot is about 1468.6, so about 734.3, the distance from the centre to
        // each corner.
        return (float) Math.hypot(w, h) / 2f;
    }

    private static Path cross(int w, int h, float t) {
        Path path = new Path();
        // A horizontal and a vertical bar through the centre, each t of the full height or width
        // thick; at t = 1 they cover the picture.
        path.addRect(0, h * (1 - t) / 2f, w, h * (1 + t) / 2f, Path.Direction.CW);
        path.addRect(w * (1 - t) / 2f, 0, w * (1 + t) / 2f, h, Path.Direction.CW);
        return path;
    }

    private static Path diamond(int w, int h, float t) {
        // Vertices lie t * w and t * h from the centre. At t = 1 the left and top vertices are
        // (-w/2, h/2) and (w/2, -h/2), on a line through (0, 0). Each edge thus passes through a
        // corner, so the diamond just covers the picture.
        return polygon(w / 2f - t * w, h / 2f, w / 2f, h / 2f - t * h, w / 2f + t * w, h / 2f, w / 2f, h / 2f + t * h);
    }

    private static Path centredRect(int w, int h, float t) {
        Path path = new Path();
        path.addRect(w * (1 - t) / 2f, h * (1 - t) / 2f, w * (1 + t) / 2f, h * (1 + t) / 2f, Path.Direction.CW);
        return path;
    }

    /** Two slanted pieces from the left and right edges meeting on a slanted middle line. */
    private static void skewMerge(Canvas canvas, int w, int h, float p, float slant) {
        // slant is how far the middle line's top end lies right of its bottom end. For w = 900 and
        // slant = -300, top = 300 and bottom = 600. At p = 1 both pieces reach that line from
        // either side, covering everything.
        float top = w / 2f + slant / 2f, bottom = w / 2f - slant / 2f;
        canvas.drawPath(polygon(0, 0, p * top, 0, p * bottom, h, 0, h), PAINT);
        canvas.drawPath(polygon(w, 0, w - p * (w - top), 0, w - p * (w - bottom), h, w, h), PAINT);
    }

    /** A slanted band from the middle widening towards both edges. */
    private static void skewSplit(Canvas canvas, int w, int h, float p, float slant) {
        // At p = 1 the band is w + |slant| wide. With w = 900 and slant = 300, half = 600, top =
        // 600 and bottom = 300. The band then spans 0..1200 at the top and -300..900 at the
        // bottom, past both sides.
        float half = p * (w + Math.abs(slant)) / 2f;
        float top = w / 2f + slant / 2f, bottom = w / 2f - slant / 2f;
        canvas.drawPath(polygon(top - half, 0, top + half, 0, bottom + half, h, bottom - half, h), PAINT);
    }

    public enum EFFECT {
        CIRCLE_IN {
            void draw(Canvas canvas, int w, int h, float p) {
                canvas.drawCircle(w / 2f, h / 2f, p * halfDiagonal(w, h), PAINT);
            }
        },
        CIRCLE_OUT {
            void draw(Canvas canvas, int w, int h, float p) {
                Path hole = new Path();
                // The hole shrinks from half the diagonal, which leaves nothing outside at p = 0,
                // to zero, so the black grows from the edges inwards.
                hole.addCircle(w / 2f, h / 2f, (1 - p) * halfDiagonal(w, h), Path.Direction.CW);
                drawOutside(canvas, hole);
            }
        },
        CIRCLE_LEFT_BOTTOM {
            void draw(Canvas canvas, int w, int h, float p) {
                // Centred on the bottom-left corner, so at p = 1 the radius is the full diagonal
                // and reaches the top-right corner.
                canvas.drawCircle(0, h, p * 2 * halfDiagonal(w, h), PAINT);
            }
        },
        CIRCLE_RIGHT_BOTTOM {
            void draw(Canvas canvas, int w, int h, float p) {
                canvas.drawCircle(w, h, p * 2 * halfDiagonal(w, h), PAINT);
            }
        },
        CROSS_IN {
            void draw(Canvas canvas, int w, int h, float p) {
                canvas.drawPath(cross(w, h, p), PAINT);
            }
        },
        CROSS_OUT {
            void draw(Canvas canvas, int w, int h, float p) {
                // The bars shrink as p grows, so the area outside them fills.
                drawOutside(canvas, cross(w, h, 1 - p));
            }
        },
        DIAMOND_IN {
            void draw(Canvas canvas, int w, int h, float p) {
                canvas.drawPath(diamond(w, h, p), PAINT);
            }
        },
        DIAMOND_OUT {
            void draw(Canvas canvas, int w, int h, float p) {
                drawOutside(canvas, diamond(w, h, 1 - p));
            }
        },
        /** A triangle on each side, its tip moving to the centre. */
        FOUR_TRIANGLE {
            void draw(Canvas canvas, int w, int h, float p) {
                // At p = 1 each tip reaches the centre and the four triangles together cover the
                // picture.
                float dx = p * w / 2f, dy = p * h / 2f;
                canvas.drawPath(polygon(0, 0, w, 0, w / 2f, dy), PAINT);
                canvas.drawPath(polygon(0, h, w, h, w / 2f, h - dy), PAINT);
                canvas.drawPath(polygon(0, 0, 0, h, dx, h / 2f), PAINT);
                canvas.drawPath(polygon(w, 0, w, h, w - dx, h / 2f), PAINT);
            }
        },
        /** Eight columns coming down from the top, each a little after the one on its left. */
        HORIZONTAL_COLUMN_DOWNMASK {
            void draw(Canvas canvas, int w, int h, float p) {
                for (int i = 0; i < 8; i++) {
                    // Each column starts 0.5 / 7 of progress after the one before and takes half
                    // the progress to fill: column 0 is full at p = 0.5, and column 7 starts at p
                    // = 0.5 and is full at p = 1.
                    float t = Math.max(0f, Math.min(1f, (p - i * 0.5f / 7) * 2));
                    // Integer division gives whole-pixel column edges, and the last column ends
                    // exactly at w.
                    canvas.drawRect(i * w / 8, 0, (i + 1) * w / 8, t * h, PAINT);
                }
            }
        },
        /** Eight horizontal bars, each widening from its middle line. */
        HORIZONTAL_RECT {
            void draw(Canvas canvas, int w, int h, float p) {
                for (int i = 0; i < 8; i++) {
                    // At p = 1 each bar is h / 8 tall round its middle line, so the eight bars
                    // tile the height.
                    float mid = (i + 0.5f) * h / 8f, half = p * h / 16f;
                    canvas.drawRect(0, mid - half, w, mid + half, PAINT);
                }
            }
        },
        /** Eight vertical bars, each widening from its middle line. */
        VERTICAL_RECT {
            void draw(Canvas canvas, int w, int h, float p) {
                for (int i = 0; i < 8; i++) {
                    float mid = (i + 0.5f) * w / 8f, half = p * w / 16f;
                    canvas.drawRect(mid - half, 0, mid + half, h, PAINT);
                }
            }
        },
        /** A leaf (two arcs meeting in points) lying on the diagonal, growing from the centre. */
        LEAF {
            void draw(Canvas canvas, int w, int h, float p) {
                Path leaf = new Path();
                // The unit leaf runs from -1 to 1 along x; its quadratic curves reach y = ±0.5 at
                // the middle.
                leaf.moveTo(-1, 0);
                leaf.quadTo(0, -1, 1, 0);
                leaf.quadTo(0, 1, -1, 0);
                canvas.save();
                canvas.translate(w / 2f, h / 2f);
                // Turned so the leaf lies along a diagonal; save and restore keep these transforms
                // from affecting other drawing on the canvas.
                canvas.rotate(-45);
                float size = p * 2.2f * halfDiagonal(w, h);
                canvas.scale(size, size);
                canvas.drawPath(leaf, PAINT);
                canvas.restore();
            }
        },
        /** Two doors opening from the middle outwards. */
        OPEN_DOOR {
            void draw(Canvas canvas, int w, int h, float p) {
                canvas.drawRect(w * (1 - p) / 2f, 0, w * (1 + p) / 2f, h, PAINT);
            }
        },
        /** Four blades sweeping round the centre, a quarter turn each. */
        PIN_WHEEL {
            void draw(Canvas canvas, int w, int h, float p) {
                // One pixel past the corners so the wedges leave no uncovered rim.
                float r = halfDiagonal(w, h) + 1;
                for (int i = 0; i < 4; i++) {
                    // Four pie slices (useCenter true) start at 0, 90, 180 and 270 degrees, each
                    // sweeping p * 90, so at p = 1 they make a full disc.
                    canvas.drawArc(w / 2f - r, h / 2f - r, w / 2f + r, h / 2f + r, i * 90, p * 90, true, PAINT);
                }
            }
        },
        /** The cells of an 8 x 8 grid appearing a few at a time, in reinitRect's order. */
        RECT_RANDOM {
            void draw(Canvas canvas, int w, int h, float p) {
                // Rounded up: frame 1 of 22 gives p = 1/21 and ceil(3.05) = 4 cells, and p = 0.5
                // gives 32.
                int shown = (int) Math.ceil(p * rectOrder.size());
                for (int i = 0; i < shown; i++) {
                    // Cell number n is column n % 8 and row n / 8.
                    int col = rectOrder.get(i) % RECT_COLUMNS, row = rectOrder.get(i) / RECT_COLUMNS;
                    canvas.drawRect(col * w / RECT_COLUMNS, row * h / RECT_ROWS,
                            (col + 1) * w / RECT_COLUMNS, (row + 1) * h / RECT_ROWS, PAINT);
                }
            }
        },
        SKEW_LEFT_MEARGE {
            void draw(Canvas canvas, int w, int h, float p) {
                skewMerge(canvas, w, h, p, -w / 3f);
            }
        },
        SKEW_RIGHT_MEARGE {
            void draw(Canvas canvas, int w, int h, float p) {
                skewMerge(canvas, w, h, p, w / 3f);
            }
        },
        SKEW_LEFT_SPLIT {
            void draw(Canvas canvas, int w, int h, float p) {
                skewSplit(canvas, w, h, p, -w / 3f);
            }
        },
        SKEW_RIGHT_SPLIT {
            void draw(Canvas canvas, int w, int h, float p) {
                skewSplit(canvas, w, h, p, w / 3f);
            }
        },
        SQUARE_IN {
            void draw(Canvas canvas, int w, int h, float p) {
                canvas.drawPath(centredRect(w, h, p), PAINT);
            }
        },
        SQUARE_OUT {
            void draw(Canvas canvas, int w, int h, float p) {
                drawOutside(canvas, centredRect(w, h, 1 - p));
            }
        };

        /** Draws the shape at progress p (0 to 1) in opaque paint. */
        abstract void draw(Canvas canvas, int w, int h, float p);

        /**
         * The w x h mask of the given frame: empty at frame 0, the shape at p = frameNo /
         * (ANIMATED_FRAME - 1) between, and wholly opaque at the last frame (no soft edge left).
         */
        public Bitmap getMask(int w, int h, int frameNo) {
            // With ANIMATED_FRAME = 22, frame 10 gives p = 10 / 21 ≈ 0.48, any frame from 21 up
            // gives 1, and frame 0 or below draws nothing. The field is read at each call, so
            // changing it changes the pacing.
            float p = Math.min(1f, frameNo / (ANIMATED_FRAME - 1));
            // A new bitmap on every call, owned by the caller; an ARGB_8888 bitmap starts fully
            // transparent.
            Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if (p >= 1f) {
                mask.eraseColor(Color.BLACK);
            } else if (p > 0f) {
                draw(new Canvas(mask), w, h, p);
            }
            return mask;
        }
    }
}
