package org.cs.snc;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;

/**
 * Static state shared by all callers. setSolution must run before getFitness or draw, and only
 * after RunSceneController's size fields are set.
 */
public class FitnessCalc {
    private static BufferedImage solution = null;
    private static boolean backgroundIsLighter = false;

    public static void setSolution(BufferedImage theSolution) {
        solution = theSolution;

        //iterate through pixels to check for lighter/darker than half
        int lighter = 0;
        // Brightness is the plain mean of R, G and B. For example, (200,100,30) gives 110 and
        // counts as dark.
        for(int i = 0; i < RunSceneController.imageWidth; i++) {
            for(int j = 0; j < RunSceneController.imageHeight; j++) {
                int color_int = solution.getRGB(i,j);
                Color color = new Color(color_int);
                int gray = (color.getRed() + color.getGreen() + color.getBlue()) / 3;

                if(gray > 127) { //if gray value >127 then color is lighter
                    lighter++;
                }
            }
        }
        int halfOfPixels = ( RunSceneController.imageWidth * RunSceneController.imageHeight ) / 2;
        // Strictly more than half the pixels must be light. An exact tie keeps the black
        // background.
        backgroundIsLighter = lighter > halfOfPixels; //means background is lighter
    }

    public static boolean getIsLighter() {
        return backgroundIsLighter;
    }

    /**
     * Sums the squared RGB distance over all pixels. Lower is better, and 0 is an exact match.
     */
    public static long getFitness(int[] individual) {
        BufferedImage image = draw(individual);

        long fitness = 0;
        //iterate through each pixel of solution/generated to calculate "distance" in each gene (pixel)
        for(int i = 0; i < RunSceneController.imageWidth; i++) {
            for(int j = 0; j < RunSceneController.imageHeight; j++) {
                int solution_int = solution.getRGB(i,j);
                int generated_int = image.getRGB(i,j);

                int error = getColorError(solution_int, generated_int);
                fitness += error;
            }
        }

        return fitness;
    }

    public static BufferedImage draw(int[] individual) {
        // TYPE_3BYTE_BGR starts black and stores no alpha, so the result is opaque.
        BufferedImage image = new BufferedImage(RunSceneController.imageWidth, RunSceneController.imageHeight, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = image.createGraphics();

        //if image was lighter, set background to white
        if(backgroundIsLighter) {
            g.setColor(Color.WHITE);
            g.fillRect(0,0,RunSceneController.imageWidth, RunSceneController.imageHeight);
        }


        // Each gene is numOfVertices x,y pairs followed by one ARGB int. Triangles give 7 ints and
        // quads give 9.
        int geneSize = (RunSceneController.numOfVertices * 2) + 1; //all xy(n) colors combined
        Polygon p = new Polygon(); //use java "Polygon" class to have easy methods to create and draw them
        for (int i = 0; i < geneSize * RunSceneController.numOfPolygonsPerIndividual; i += geneSize) {
            for (int j = 0; j < geneSize-1; j += 2) {
                int x = individual[i + j];
                int y = individual[i + j + 1];
                p.addPoint(x, y);
            }

            //set color then draw polygon
            g.setColor(new Color(individual[i+geneSize-1], true));

            g.fillPolygon(p);
            // The Polygon is reused, so it must be cleared or points would accumulate across
            // genes.
            p.reset();
        }

        g.dispose();

        return image;
    }

    /**
     * Alpha is ignored. The maximum error per pixel is 3*255^2 = 195075.
     */
    private static int getColorError(int c1, int c2) {
        Color color1 = new Color(c1);
        Color color2 = new Color(c2);

        int red = color1.getRed() - color2.getRed();
        int green = color1.getGreen() - color2.getGreen();
        int blue = color1.getBlue() - color2.getBlue();

        return ( red * red ) + ( green * green ) + ( blue * blue );
    }
}
