package it.jalrara.utility;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * The class ImageResizer.
 *
 */
public final class ImageResizer 
{
	/**
	 * @param isIn
	 * @param widthNew
	 * @param heightNew
	 * @param quality
	 * @return
	 * @throws IOException
	 */
	public byte[] resize(InputStream isIn, int widthNew, int heightNew, float quality) throws IOException {
		
		int x;
		int y;

		BufferedImage bufin = ImageIO.read(isIn);
		x = bufin.getWidth(null);
		y = bufin.getHeight(null);
	
		int scaledW = widthNew;
		int scaledH = heightNew;
		
		// keep the aspect ratio of the original image
		if (x >= y) {
			scaledH = widthNew * y / x;
		} else if (y > x) {
			scaledW = x * heightNew / y;
		}

		BufferedImage bufout = ridimensiona(bufin, scaledW, scaledH);

		// write the resized image to the output stream
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
		ImageIO.write(bufout, "png", outputStream);

		return outputStream.toByteArray();
	}

	/**Resize the image.
	 * @param originalImage
	 * @param newW
	 * @param newH
	 * @return
	 */
	public BufferedImage ridimensiona(BufferedImage originalImage, int newW, int newH) {

		BufferedImage resizedImage = new BufferedImage(newW, newH,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = resizedImage.createGraphics();
		g.setComposite(AlphaComposite.Src);

		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		g.drawImage(originalImage, 0, 0, newW, newH, null);
		g.dispose();

		return (resizedImage);

	}
	
}
