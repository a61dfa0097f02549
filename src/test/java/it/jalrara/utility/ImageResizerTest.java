package it.jalrara.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Immagine ridimensionata nel riquadro dato, mantenendo le proporzioni, scritta in PNG.
 */
class ImageResizerTest {

	/**
	 * Left half red, right half blue; with an odd width the middle column is blue.
	 */
	static byte[] immagine(int larghezza, int altezza, String formato) throws Exception {
		BufferedImage img = new BufferedImage(larghezza, altezza, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < larghezza; x++)
			for (int y = 0; y < altezza; y++)
				img.setRGB(x, y, (x < larghezza / 2 ? Color.RED : Color.BLUE).getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, formato, out);
		return out.toByteArray();
	}

	@Test
	void ridimensionaMantenendoLeProporzioni() throws Exception {
		ImageResizer resizer = new ImageResizer();
		// larga 200x100 in un riquadro 50x50: 50x25, rossa a sinistra e blu a destra
		BufferedImage larga = ImageIO.read(new ByteArrayInputStream(
				resizer.resize(new ByteArrayInputStream(immagine(200, 100, "jpg")), 50, 50, 0.8f)));
		// 200x100 scaled by min(50/200, 50/100) = 0.25 gives 50x25.
		assertEquals(50, larga.getWidth());
		assertEquals(25, larga.getHeight());
		// x=5 falls in the left half and x=45 in the right; the 200 threshold allows for JPEG and
		// scaling blur.
		assertTrue(new Color(larga.getRGB(5, 12)).getRed() > 200);
		assertTrue(new Color(larga.getRGB(45, 12)).getBlue() > 200);

		// alta 60x240 in un riquadro 80x80: 20x80
		BufferedImage alta = ImageIO.read(new ByteArrayInputStream(
				resizer.resize(new ByteArrayInputStream(immagine(60, 240, "png")), 80, 80, 0.8f)));
		// 60x240 scaled by min(80/60, 80/240) = 1/3 gives 20x80.
		assertEquals(20, alta.getWidth());
		assertEquals(80, alta.getHeight());
	}
}
