/*
 * Shows the outcome of a run. transferData receives the images and figures, sizes the view from
 * the first image, hooks the slider to step through the list and fills the labels. Saving writes
 * the last image as a PNG, and afterwards a Start button appears that loads the config scene
 * again. transferData must run after the FXML is loaded and before the slider is used, since the
 * slider's maximum and listener are set there.
 */
package org.cs.snc;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

public class FinalSceneController implements Initializable {
    @FXML private AnchorPane anchorPane;
    @FXML private Slider sliderImages;
    @FXML private ImageView imageView;
    @FXML private Label labelFinalFitness;
    @FXML private Label labelTotalTime;
    @FXML private Label labelNumOfGenerations;
    @FXML private Button btnStart;

    private ArrayList<Image> images;
    private long finalFitness;
    private int totalTimeInSeconds;
    private int numOfGenerations;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The maximum is set later in createSliderValues, once the image count is known.
        sliderImages.setMin(0.0);

        // The button stays hidden until a save has been attempted.
        btnStart.setVisible(false);
    }

    public void transferData(AfterAlgorithmData data) {
        images = data.getImages();
        finalFitness = data.getFinalFitness();
        totalTimeInSeconds = data.getTotalTimeInSeconds();
        numOfGenerations = data.getNumOfGenerations();

        // images must hold at least one entry, because index 0 sets the view's size.
        imageView.setFitWidth(images.get(0).getWidth());
        imageView.setFitHeight(images.get(0).getHeight());
        imageView.setImage(images.get(0));

        createSliderValues();

        createLabels();
    }

/* ========================================================================================================================================
        BUTTONS
===========================================================================================================================================*/

    @FXML
    public void btnSaveClicked(ActionEvent actionEvent) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save");
        // The filter only affects which files the dialog lists; ImageIO writes to whatever file
        // the dialog returns.
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("PNG", "*.png"));

        Stage window = (Stage)((Button)actionEvent.getSource()).getScene().getWindow();

        File image_file = fileChooser.showSaveDialog(window);

        if(image_file != null) {
            try {
                // Converts the final image back to an AWT image because ImageIO works on
                // BufferedImage.
                ImageIO.write(SwingFXUtils.fromFXImage(images.get(images.size()-1), null), "png", image_file);

                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setContentText("Image save successfully.\nLocation: " + image_file.getAbsolutePath());
                // showAndWait blocks until the user dismisses the alert.
                alert.showAndWait();
            }
            catch (IOException ioe) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setContentText("Unable to save image. Try again.");
                alert.showAndWait();
            }
        }

        // Start becomes visible whether the save succeeded, failed or was cancelled.
        btnStart.setVisible(true);
    }

    @FXML
    public void btnStartClicked(ActionEvent actionEvent) throws IOException {
        Stage window = (Stage)((Button)actionEvent.getSource()).getScene().getWindow();
        // The static load passes nothing on, so the config scene starts from its own defaults.
        AnchorPane pane = FXMLLoader.load(App.class.getResource("fxml/ConfigSceneView.fxml"));

        anchorPane.getChildren().setAll(pane);

        // The window is resized and centred to fit the config view.
        window.setWidth(1300);
        window.setHeight(800);
        window.setResizable(false);
        window.centerOnScreen();
    }

/* ========================================================================================================================================
        SLIDER FUNCTIONALITY
===========================================================================================================================================*/

    private void createSliderValues() {
        // With n images the slider spans 0 to n-1. intValue truncates, so a position of 2.7 shows
        // image 2.
        sliderImages.setMax(images.size()-1);
        sliderImages.valueProperty().addListener((observable, oldValue, newValue) -> {
            imageView.setImage(images.get(newValue.intValue()));
        });
    }

    private void createLabels() {
        labelFinalFitness.setText(""+finalFitness);
        labelNumOfGenerations.setText(""+numOfGenerations);

        // Under an hour the time shows as mm:ss, so 125 s becomes 02:05.
        if(totalTimeInSeconds < 3600) {
            int m = totalTimeInSeconds / 60;
            int s = totalTimeInSeconds - (m * 60);

            String minutes = String.format("%02d", m);
            String seconds = String.format("%02d", s);

            labelTotalTime.setText(minutes+":"+seconds);
        }
        else {
            int h = totalTimeInSeconds / 3600;
            int m = totalTimeInSeconds - (h*3600);
            m = m / 60;
            // Seconds are what remains after whole hours and minutes. For 3725 s: h=1,
            // m=(3725-3600)/60=2, s=3725-120-3600=5, giving 01:02:05.
            int s = totalTimeInSeconds - (m*60) - (h*3600);

            String hours = String.format("%02d", h);
            String minutes = String.format("%02d", m);
            String seconds = String.format("%02d", s);

            labelTotalTime.setText(hours+":"+minutes+":"+seconds);
        }
    }
}
