/*
 * Runs the whole program through TestFX, starting it with App's own start on the test stage and
 * walking the info, import and setup, run and final scenes as a user would. Each test writes
 * two-colour 200 by 100 PNG targets into a temporary folder, reaches a scene through toRun or
 * runAndStop, and checks labels, images and the static settings RunSceneController keeps for the
 * run. File choosers are fed by typing once awaitDialog sees the keyboard leave the program's
 * windows, and waitFor polls the run's labels for up to a minute.
 */
package org.cs.snc;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.framework.junit5.ApplicationTest;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Drives the program from App's own start through each job, on the real toolkit. The import and
 * save dialogs are GTK's, so the robot types a path into them; that needs a window manager to
 * give the dialog the keyboard.
 */
class JobsTest extends ApplicationTest {
    @TempDir Path dir;
    private Stage window;

    @Override
    public void start(Stage stage) throws Exception {
        // Kept so the tests can read the title, size and position of the one window whose scenes
        // change.
        window = stage;
        new App().start(stage);
    }

    @Test
    void startsOnInfoSceneAndGoesOn() {
        assertEquals("Image Reconstruction", window.getTitle());
        assertTrue(lookup("#circle").queryAs(Circle.class).getFill() instanceof ImagePattern);
        // Continue replaces the info scene, so the circle is gone, the import button exists and
        // the window is 1300 by 800.
        clickOn("Continue");
        assertTrue(lookup("#circle").tryQuery().isEmpty());
        assertNotNull(lookup("#btnImport").query());
        assertEquals(1300, window.getWidth());
        assertEquals(800, window.getHeight());
    }

    @Test
    void importsPictureAfterWarningOnWrongName() throws Exception {
        clickOn("Continue");
        // The settings panel stays hidden until a picture has been imported.
        assertFalse(lookup("#configAnchorPane").query().isVisible());
        File notes = dir.resolve("notes.txt").toFile();
        assertTrue(notes.createNewFile());
        importPicture(notes);
        assertTrue(alertShows("File selected must be of type JPG/JPEG or PNG."));
        // The chooser has opened again under the warning, centred on the window.
        clickOn("OK");
        // Clicking the window's centre lands on the reopened chooser and gives it the keyboard.
        clickOn(window.getX() + window.getWidth() / 2, window.getY() + window.getHeight() / 2);
        // An upper-case name shows the extension check ignores case, and exercises typing capitals
        // with Shift.
        typeIntoDialog(picture("TARGET.PNG", 0xff0000, 0x0000ff).getPath());

        Image preview = lookup("#imgViewImported").queryAs(ImageView.class).getImage();
        // The preview holds the imported image at the 200-pixel width picture wrote.
        assertEquals(200, preview.getWidth());
        assertTrue(lookup("#configAnchorPane").query().isVisible());
        assertEquals("Import New Image", lookup("#btnImport").queryButton().getText());

        // A file with an image's name that no reader decodes keeps the picture imported before.
        File broken = dir.resolve("broken.png").toFile();
        Files.writeString(broken.toPath(), "not a picture");
        importPicture(broken);
        // The message carries the text of the exception the failed read gave, file name included.
        assertTrue(alertShows("Unable to open image.\nError: java.io.IOException: no reader can decode broken.png"));
        clickOn("OK");
        assertSame(preview, lookup("#imgViewImported").queryAs(ImageView.class).getImage());
        clickOn("Next");
        assertEquals("Start", lookup("#btnStartStop").queryButton().getText());
    }

    @Test
    void setsTheRun() throws Exception {
        clickOn("Continue");
        importPicture(picture("target.png", 0xff0000, 0x0000ff));
        // The individual count drops the fraction, 30.7 showing 30, while the percentages round to
        // the place shown, 4.567% to 4.6% and 45.6% to 46%; the stored values below are those
        // shown numbers.
        slide("#sliderNumOfIndividuals", 30.7, "#labelNumOfIndividuals", "30");
        slide("#sliderNumOfPolygons", 60, "#labelNumOfPolygons", "60");
        slide("#sliderMutationChance", 0.04567, "#labelMutationChance", "4.6%");
        slide("#sliderCrossoverPoint", 0.456, "#labelCrossoverPoint", "46%");
        clickOn("#radioBtnQuads");
        clickOn("#toggleOffElitism");
        clickOn("#toggleOnInheritance");
        // With random inheritance on, the crossover point panel is hidden; turning it off shows it
        // again.
        assertFalse(lookup("#crossoverAnchorPane").query().isVisible());
        clickOn("#toggleOffInheritance");
        assertTrue(lookup("#crossoverAnchorPane").query().isVisible());
        clickOn("#toggleOnInheritance");
        clickOn("Next");

        assertNotNull(lookup("#imgViewImported").queryAs(ImageView.class).getImage());
        assertEquals("Start", lookup("#btnStartStop").queryButton().getText());
        assertEquals(30, RunSceneController.numOfIndividualsPerGeneration);
        assertEquals(60, RunSceneController.numOfPolygonsPerIndividual);
        // The quads button sets four vertices per polygon.
        assertEquals(4, RunSceneController.numOfVertices);
        assertEquals(0.046, RunSceneController.mutationChance);
        assertEquals(0.46, RunSceneController.crossoverRatio);
        assertTrue(RunSceneController.randomInheritance);
        assertFalse(RunSceneController.elitism);
        // The target stored for the run is the imported 200-pixel-wide picture.
        assertEquals(200, RunSceneController.solution.getWidth());
    }

    @Test
    void runsTheEvolution() throws Exception {
        toRun(picture("target.png", 0xff0000, 0x0000ff));
        clickOn("#btnStartStop");
        assertEquals("Stop", lookup("#btnStartStop").queryButton().getText());
        // Zero-padded mm:ss text sorts the same as the times it shows, so comparing strings waits
        // for at least two seconds of running.
        waitFor(() -> number("#labelNumOfGenerations") > 0 && text("#labelElapsedTime").compareTo("00:02") >= 0);

        // Lower fitness is closer to the target, so the current value must not exceed the starting
        // one.
        assertTrue(number("#labelCurrentFitness") <= number("#labelStartingFitness"));
        // The generated view holds a 400-pixel-wide image for the 200-pixel target.
        assertEquals(400, lookup("#imgViewGenerated").queryAs(ImageView.class).getImage().getWidth());
        // Nothing the run starts keeps the program alive once its window closes.
        assertTrue(Thread.getAllStackTraces().keySet().stream().allMatch(t -> t.isDaemon() || t.getName().equals("main")));
        clickOn("#btnStartStop");
    }

    @Test
    void stopsAndReviews() throws Exception {
        runAndStop(25);

        // Stopping moves to the final scene, whose window is 1000 wide.
        assertEquals(1000, window.getWidth());
        Slider slider = lookup("#sliderImages").queryAs(Slider.class);
        ImageView imageView = lookup("#imageView").queryAs(ImageView.class);
        Image first = imageView.getImage();
        assertTrue(slider.getMax() >= 1);
        // The slider runs over the saved pictures; at its maximum the view shows a different
        // picture from the first.
        interact(() -> slider.setValue(slider.getMax()));
        assertNotSame(first, imageView.getImage());
        assertTrue(number("#labelNumOfGenerations") > 25);
        assertTrue(number("#labelFinalFitness") > 0);
        assertTrue(text("#labelTotalTime").matches("\\d\\d:\\d\\d"));

        interact(() -> {
            try {
                FXMLLoader loader = new FXMLLoader(App.class.getResource("fxml/FinalSceneView.fxml"));
                // The final scene is loaded by hand so transferData gets a total of 3725 seconds,
                // which the label must show as one hour, two minutes and five seconds.
                window.getScene().setRoot(loader.load());
                ((FinalSceneController) loader.getController()).transferData(new AfterAlgorithmData(new ArrayList<>(List.of(first)), 5, 3725, 9));
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        assertEquals("01:02:05", text("#labelTotalTime"));
    }

    @Test
    void savesFinalPicture() throws Exception {
        runAndStop(0);
        Slider slider = lookup("#sliderImages").queryAs(Slider.class);
        interact(() -> slider.setValue(slider.getMax()));
        Image last = lookup("#imageView").queryAs(ImageView.class).getImage();
        // Start Again stays hidden until the picture has been saved.
        assertFalse(lookup("Start Again").query().isVisible());

        File saved = dir.resolve("result.png").toFile();
        clickOn("Save");
        typeIntoDialog(saved.getPath());
        // The success alert names the absolute path of the written file.
        assertTrue(alertShows("Image save successfully.\nLocation: " + saved.getAbsolutePath()));
        clickOn("OK");

        BufferedImage expected = SwingFXUtils.fromFXImage(last, null);
        BufferedImage png = ImageIO.read(saved);
        assertEquals(expected.getWidth(), png.getWidth());
        // Sampling every seventh pixel each way checks the PNG holds the pixels of the picture
        // last shown on the slider.
        for (int x = 0; x < png.getWidth(); x += 7)
            for (int y = 0; y < png.getHeight(); y += 7)
                assertEquals(expected.getRGB(x, y), png.getRGB(x, y));
        assertTrue(lookup("Start Again").query().isVisible());
    }

    @Test
    void startsAgainWithDarkTargetOnBlack() throws Exception {
        toRun(picture("light.png", 0xffffff, 0xeeeeee));
        clickOn("#btnStartStop");
        waitFor(() -> number("#labelNumOfGenerations") > 0);
        // A light target sets FitnessCalc's lighter flag once a generation has run.
        assertTrue(FitnessCalc.getIsLighter());
        clickOn("#btnStartStop");
        clickOn("Save");
        // Escape dismisses the save chooser without writing a file before Start Again is clicked.
        awaitDialog();
        type(KeyCode.ESCAPE);
        clickOn("Start Again");

        // Start Again returns straight to the import scene at 1300 by 800, skipping the info
        // scene, and the next run sets the flag afresh from the dark target.
        assertEquals(1300, window.getWidth());
        assertEquals(800, window.getHeight());
        importPicture(picture("dark.png", 0x000000, 0x202020));
        clickOn("Next");
        clickOn("#btnStartStop");
        waitFor(() -> number("#labelNumOfGenerations") > 0);
        assertFalse(FitnessCalc.getIsLighter());
        clickOn("#btnStartStop");
    }

    /**
     * Brings a fresh program to the run scene with 25 individuals of 50 polygons each.
     */
    private void toRun(File picture) throws Exception {
        clickOn("Continue");
        importPicture(picture);
        slide("#sliderNumOfIndividuals", 25, "#labelNumOfIndividuals", "25");
        slide("#sliderNumOfPolygons", 50, "#labelNumOfPolygons", "50");
        clickOn("Next");
    }

    private void runAndStop(int generations) throws Exception {
        toRun(picture("target.png", 0xff0000, 0x0000ff));
        // A double click on Start: Stop waits for the first picture, which the review opens on.
        doubleClickOn("#btnStartStop");
        assertEquals("Stop", lookup("#btnStartStop").queryButton().getText());
        // Waits for more generations than asked, so runAndStop(0) still waits for one.
        waitFor(() -> number("#labelNumOfGenerations") > generations);
        clickOn("#btnStartStop");
    }

    private void importPicture(File picture) {
        clickOn("#btnImport");
        typeIntoDialog(picture.getPath());
    }

    private void slide(String slider, double value, String label, String shown) {
        // The value is set on the FX thread through interact, and the label must show the given
        // text right after.
        interact(() -> lookup(slider).queryAs(Slider.class).setValue(value));
        assertEquals(shown, text(label));
    }

    private File picture(String name, int top, int bottom) throws Exception {
        // Top half one colour, bottom half the other, so every target has the same size and two
        // flat regions.
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 100; y++)
                image.setRGB(x, y, y < 50 ? top : bottom);
        File file = dir.resolve(name).toFile();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Waits until a GTK dialog has the keyboard, which no window of the program then has. */
    private void awaitDialog() {
        // The fixed sleeps give the dialog time to open before the focus check and to settle after
        // it.
        sleep(1000);
        // All of the program's windows losing focus is taken as the dialog holding the keyboard.
        waitFor(() -> Window.getWindows().stream().noneMatch(Window::isFocused));
        sleep(500);
    }

    /** Types the path into the GTK dialog, capitals with Shift, then presses Enter. */
    private void typeIntoDialog(String path) {
        awaitDialog();
        for (char c : path.toCharArray()) {
            // Slash, period and minus have their own key codes; any other character is looked up
            // by the name of its upper-case form, which is how letters find their keys.
            KeyCode key = switch (c) {
                case '/' -> KeyCode.SLASH;
                case '.' -> KeyCode.PERIOD;
                case '-' -> KeyCode.MINUS;
                default -> KeyCode.getKeyCode(String.valueOf(Character.toUpperCase(c)));
            };
            // Upper-case letters are typed with Shift held, lower-case ones plainly.
            if (Character.isUpperCase(c))
                push(KeyCode.SHIFT, key);
            else
                type(key);
            if (c == '/')
                sleep(200);
        }
        // Enter confirms the path, and the sleep lets the dialog close and the program react
        // before the test goes on.
        type(KeyCode.ENTER);
        sleep(1000);
    }

    private boolean alertShows(String message) {
        // Any open dialog pane whose content text equals the message counts, so a warning under a
        // reopened chooser is still found.
        return lookup(".dialog-pane").queryAll().stream()
                .anyMatch(pane -> message.equals(((DialogPane) pane).getContentText()));
    }

    private void waitFor(Callable<Boolean> condition) {
        try {
            // A condition not met within 60 seconds, or one that throws, fails the test as an
            // AssertionError.
            WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS, condition);
        } catch (Exception e) { throw new AssertionError(e); }
    }

    private String text(String label) {
        return lookup(label).queryAs(Label.class).getText();
    }

    private long number(String label) {
        String text = text(label);
        // An empty label reads as 0, so waits on a count can start before the first value appears.
        return text.isEmpty() ? 0 : Long.parseLong(text);
    }
}
