package com.valdario.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the host's GIF player. Robolectric has no native android.graphics.Movie, so this
 * shadow decodes the GIF with the JDK's javax.imageio reader, lays each frame over the ones before
 * it, and draws the frame that the movie clock points at. Registered in robolectric.properties.
 */
@Implements(Movie.class)
public class ShadowMovie {

	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	/** End of each frame on the movie clock, in ms. */
	private final List<Integer> frameEnds = new ArrayList<Integer>();
	private int width, height, current;

	@Implementation
	protected static Movie decodeStream(InputStream stream) {
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		try (ImageInputStream input = ImageIO.createImageInputStream(stream)) {
			reader.setInput(input);
			Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
			ShadowMovie shadow = Shadow.extract(movie);
			IIOMetadataNode screen = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
			shadow.width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
			shadow.height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
			BufferedImage composed = new BufferedImage(shadow.width, shadow.height, BufferedImage.TYPE_INT_ARGB);
			int end = 0;
			for (int i = 0; i < reader.getNumImages(true); i++) {
				IIOMetadataNode image = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
				IIOMetadataNode descriptor = child(image, "ImageDescriptor");
				Graphics2D graphics = composed.createGraphics();
				graphics.drawImage(reader.read(i), Integer.parseInt(descriptor.getAttribute("imageLeftPosition")),
						Integer.parseInt(descriptor.getAttribute("imageTopPosition")), null);
				graphics.dispose();
				IIOMetadataNode control = child(image, "GraphicControlExtension");
				// GIF delays are in hundredths of a second.
				end += control == null ? 0 : 10 * Integer.parseInt(control.getAttribute("delayTime"));
				int[] pixels = composed.getRGB(0, 0, shadow.width, shadow.height, null, 0, shadow.width);
				shadow.frames.add(Bitmap.createBitmap(pixels, shadow.width, shadow.height, Bitmap.Config.ARGB_8888));
				shadow.frameEnds.add(end);
			}
			return movie;
		} catch (IOException e) {
			return null;
		} finally {
			reader.dispose();
		}
	}

	private static IIOMetadataNode child(org.w3c.dom.Node node, String name) {
		for (org.w3c.dom.Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeName().equals(name)) {
				return (IIOMetadataNode) c;
			}
		}
		return null;
	}

	@Implementation
	protected int width() {
		return width;
	}

	@Implementation
	protected int height() {
		return height;
	}

	@Implementation
	protected int duration() {
		return frameEnds.get(frameEnds.size() - 1);
	}

	/** Shows the frame whose span holds time; a time past the end shows the last frame. */
	@Implementation
	protected boolean setTime(int time) {
		current = 0;
		while (current < frames.size() - 1 && time >= frameEnds.get(current)) {
			current++;
		}
		return true;
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y) {
		canvas.drawBitmap(frames.get(current), x, y, null);
	}
}
