/*
 * Collects the settings for a run and hands them to the run scene. initialize hides the settings
 * pane and wires sliders and toggle groups whose listeners write straight into the private fields,
 * which start at their defaults. Importing a decodable image through btnImportClicked reveals that
 * pane. btnNextClicked copies the fields and image into an AlgorithmData, passes it to the
 * controller loaded from RunSceneView.fxml, and swaps that view into anchorPane.
 */
package org.cs.snc;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

public class ConfigSceneController implements Initializable {
    @FXML private AnchorPane anchorPane;
    @FXML private AnchorPane configAnchorPane;
    @FXML private AnchorPane crossoverAnchorPane;
    @FXML private Button btnImport;
    @FXML private ImageView imgViewImported;
    @FXML private RadioButton radioBtnTriangles;
    @FXML private RadioButton radioBtnQuads;
    @FXML private ToggleButton toggleOnElitism;
    @FXML private ToggleButton toggleOffElitism;
    @FXML private ToggleButton toggleOnInheritance;
    @FXML private ToggleButton toggleOffInheritance;
    @FXML private Slider sliderNumOfIndividuals;
    @FXML private Slider sliderNumOfPolygons;
    @FXML private Slider sliderMutationChance;
    @FXML private Slider sliderCrossoverPoint;
    @FXML private Label labelNumOfIndividuals;
    @FXML private Label labelNumOfPolygons;
    @FXML private Label labelMutationChance;
    @FXML private Label labelCrossoverPoint;

    /**
     * This is the last file picked in the dialog, even one rejected by name. It becomes null on
     * cancel, and convertToImage reads it.
     */
    private File selectedFile;
    /**
     * Stays null until the first successful decode.
     */
    private BufferedImage importedBuffIm;
    /**
     * These defaults set the initial slider positions and labels in createSliderValues. They are
     * also what btnNextClicked sends if no control is touched.
     */
    private int numOfIndividualsPerGeneration = 75;
    private int numOfPolygonsPerIndividual = 150;
    /**
     * Set to 3 for triangles or 4 for quads by the radio button listener.
     */
    private int numOfVertices = 3;
    private double mutationChance = 0.05;
    private double crossoverRatio = 0.5;
    private boolean randomInheritance = false;
    private boolean elitism = true;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The pane becomes visible only after btnImportClicked both opens and decodes a file.
        configAnchorPane.setVisible(false);

        // Each create method reads the default fields before any listener can change them.
        createSliderValues();
        createPolygonRadioBtns();
        createElitismButtons();
        createRandomInheritanceButtons();
    }

/* ========================================================================================================================================
        BUTTONS
===========================================================================================================================================*/

    @FXML
    public void btnImportClicked(ActionEvent actionEvent) {
        // The clicked button's window becomes the owner of the file dialog.
        Stage stage = (Stage)((Button)actionEvent.getSource()).getScene().getWindow();

        // Both steps must succeed; a cancel or an undecodable file leaves the button text and pane
        // unchanged.
        if(openValidFile(stage)) {
            if(convertToImage()) {
                btnImport.setText("Import New Image");
                configAnchorPane.setVisible(true);
            }
        }
    }

    @FXML
    public void btnNextClicked(ActionEvent actionEvent) throws IOException {
        Stage window = (Stage)((Button)actionEvent.getSource()).getScene().getWindow();
        window.setResizable(false);

        // Using an FXMLLoader instance rather than the static load lets getController return the
        // new scene's controller.
        FXMLLoader fxmlLoader = new FXMLLoader(App.class.getResource("fxml/RunSceneView.fxml"));
        AnchorPane pane = fxmlLoader.load();

        RunSceneController runSceneController = fxmlLoader.getController();

        // Takes the field values as they are now. With the defaults this is 75 individuals, 150
        // triangles, 5% mutation, a 0.5 crossover ratio, no random inheritance and elitism on.
        AlgorithmData data = new AlgorithmData(numOfIndividualsPerGeneration,
                numOfPolygonsPerIndividual,
                numOfVertices,
                mutationChance,
                crossoverRatio,
                randomInheritance,
                elitism,
                importedBuffIm);

        // The settings are handed over right after loading, before the pane is put into this
        // scene.
        runSceneController.transferData(data);

        // Only anchorPane's children change; the window and Scene are reused.
        anchorPane.getChildren().setAll(pane);
    }

/* ========================================================================================================================================
        SLIDER FUNCTIONALITY
===========================================================================================================================================*/

    private void createSliderValues() {
        // The labels are written here because the listeners are added after setValue, so they
        // don't fire for the starting positions.
        labelNumOfIndividuals.setText(""+numOfIndividualsPerGeneration);
        labelNumOfPolygons.setText(""+numOfPolygonsPerIndividual);
        // With the defaults this shows 0.05 as 5.0% and 0.5 as 50%.
        labelMutationChance.setText(String.format("%.1f", mutationChance * 100) +"%");
        labelCrossoverPoint.setText(String.format("%.0f", crossoverRatio * 100) +"%");

        sliderNumOfIndividuals.setMin(25);
        sliderNumOfIndividuals.setMax(200);
        sliderNumOfIndividuals.setValue(numOfIndividualsPerGeneration);
        sliderNumOfIndividuals.valueProperty().addListener((observable, oldValue, newValue) -> {
            // intValue truncates, so a slider value of 74.9 stores 74.
            numOfIndividualsPerGeneration = newValue.intValue();
            labelNumOfIndividuals.setText(""+newValue.intValue());
        });

        sliderNumOfPolygons.setMin(50);
        sliderNumOfPolygons.setMax(400);
        sliderNumOfPolygons.setValue(numOfPolygonsPerIndividual);
        sliderNumOfPolygons.valueProperty().addListener((observable, oldValue, newValue) -> {
            numOfPolygonsPerIndividual = newValue.intValue();
            labelNumOfPolygons.setText(""+newValue.intValue());
        });

        sliderMutationChance.setMin(0.01);
        sliderMutationChance.setMax(0.1);
        sliderMutationChance.setValue(mutationChance);
        sliderMutationChance.valueProperty().addListener((observable, oldValue, newValue) -> {
            // Rounds to three decimals, so 0.04567 becomes 0.046 and the label shows 4.6%.
            mutationChance = Math.round(newValue.doubleValue() * 1000d) / 1000d;
            labelMutationChance.setText(String.format("%.1f", mutationChance * 100) +"%");
        });

        sliderCrossoverPoint.setMin(0.1);
        sliderCrossoverPoint.setMax(0.9);
        sliderCrossoverPoint.setValue(crossoverRatio);
        sliderCrossoverPoint.valueProperty().addListener((observable, oldValue, newValue) -> {
            // Rounds to two decimals, so 0.456 becomes 0.46 and the label shows 46%.
            crossoverRatio = Math.round(newValue.doubleValue() * 100d) / 100d;
            labelCrossoverPoint.setText(String.format("%.0f", crossoverRatio * 100) +"%");
        });
    }

/* ========================================================================================================================================
        RADIO BUTTONS FUNCTIONALITY
===========================================================================================================================================*/

    private void createPolygonRadioBtns() {
        // The shared group lets only one of the two buttons be selected.
        ToggleGroup group = new ToggleGroup();
        radioBtnTriangles.setToggleGroup(group);
        radioBtnQuads.setToggleGroup(group);

        // Triangles are selected before the listener exists, so the default of 3 vertices is
        // untouched.
        radioBtnTriangles.setSelected(true);

        group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            // A null selection leaves the previous value in place.
            if(newValue != null) {
                // Any selected toggle whose hash code differs from the triangles button's gives 4
                // vertices.
                numOfVertices = newValue.hashCode() == radioBtnTriangles.hashCode() ? 3 : 4;
            }
        });
    }

    private void createElitismButtons() {
        ToggleGroup group = new ToggleGroup();
        toggleOnElitism.setToggleGroup(group);
        // The initial selection follows the field and happens before the listener is added.
        toggleOnElitism.setSelected(elitism);
        toggleOffElitism.setToggleGroup(group);
        toggleOffElitism.setSelected(!elitism);

        group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue != null) {
                // elitism is true only when the On toggle is the one selected.
                elitism = newValue.hashCode() == toggleOnElitism.hashCode();
            }
        });
    }

    private void createRandomInheritanceButtons() {
        ToggleGroup group = new ToggleGroup();
        // Crossover controls are shown only while random inheritance is off, both here and in the
        // listener below.
        crossoverAnchorPane.setVisible(!randomInheritance);
        toggleOnInheritance.setToggleGroup(group);
        toggleOnInheritance.setSelected(randomInheritance);
        toggleOffInheritance.setToggleGroup(group);
        toggleOffInheritance.setSelected(!randomInheritance);

        group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue != null) {
                // On hides the crossover pane and any other selection shows it again; a null
                // selection changes neither.
                if(newValue.hashCode() == toggleOnInheritance.hashCode()) {
                    randomInheritance = true;
                    crossoverAnchorPane.setVisible(false);
                }
                else {
                    randomInheritance = false;
                    crossoverAnchorPane.setVisible(true);
                }
            }
        });

    }

/* ========================================================================================================================================
        HELPER FUNCTIONS
===========================================================================================================================================*/

    private boolean openValidFile(Stage stage) {
        FileChooser fileChooser = new FileChooser();

        // Loops until a name passes the check or the dialog is cancelled. Each rejected pick shows
        // a warning and reopens the dialog.
        while(true) {
            selectedFile = fileChooser.showOpenDialog(stage);

            // Cancelling returns false, and selectedFile is now null.
            if(selectedFile == null)
                return false;

            String fileName = selectedFile.getName().toLowerCase();
            // Checked by name only, in any letter case. Decoding in convertToImage decides whether
            // the content is usable.
            if( fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png") )
                break;

            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setContentText("File selected must be of type JPG/JPEG or PNG.");
            // show doesn't block, so the dialog reopens while the warning is still open.
            alert.show();
        }

        return true;
    }

    private boolean convertToImage() {
        // A failed read keeps the image imported before.
        BufferedImage image;
        try {
            image = ImageIO.read(selectedFile);
            // ImageIO.read returns null when no reader matches, so that case becomes an
            // IOException and goes through the same alert path.
            if (image == null)
                throw new IOException("no reader can decode " + selectedFile.getName());
        }
        catch (IOException ioe) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            // The message includes the exception's class and text.
            alert.setContentText("Unable to open image.\nError: " + ioe);
            alert.show();
            return false;
        }
        importedBuffIm = image;

        // The preview is fixed at 400 wide and its height follows the aspect ratio. For example,
        // 1000x500 gives a scale of 2.0 and a height of 200.
        double scale = (double)importedBuffIm.getWidth() / importedBuffIm.getHeight();
        int width = 400;
        int height = (int)(width / scale);

        imgViewImported.setFitWidth(width);
        imgViewImported.setFitHeight(height);

        // The full-resolution image is converted; only the ImageView's fit size shrinks or
        // enlarges it on screen.
        Image scaledImage = SwingFXUtils.toFXImage(importedBuffIm, null);

        imgViewImported.setImage(scaledImage);

        return true;
    }
}
