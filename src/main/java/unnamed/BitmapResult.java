package unnamed;

import android.graphics.Bitmap;
import android.graphics.Movie;

/**
 * A decoded image (a bitmap, or a movie for GIFs, with its size), or a presentation notice (title,
 * message, id, seconds shown). The fields of the other kind stay empty.
 */
public final class BitmapResult {
    public final Object bitmap;
    public final Object movie;
    public final int width;
    public final int height;
    public final Object title;
    public final Object message;
    public final int id;
    public final int duration;

    public BitmapResult(Bitmap bitmap, Movie movie, int width, int height) {
        this.bitmap = bitmap;
        this.movie = movie;
        this.width = width;
        this.height = height;
        this.title = null;
        this.message = null;
        this.id = 0;
        this.duration = 0;
    }

    public BitmapResult(String title, String message, int id, int duration) {
        this.bitmap = null;
        this.movie = null;
        this.width = 0;
        this.height = 0;
        this.title = title;
        this.message = message;
        this.id = id;
        this.duration = duration;
    }
}
