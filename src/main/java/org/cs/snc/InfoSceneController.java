/*
 * Controller for the introductory scene: it fills a circle with a bundled DNA image and, when its
 * button is pressed, swaps the configuration view into its own pane and resizes the window to 1300
 * by 800.
 */
package org.cs.snc;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;

public class InfoSceneController implements Initializable{
    @FXML
    private AnchorPane anchorPane;
    @FXML
    private Circle circle;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        Image image = new Image(App.class.getResourceAsStream("images/dna.png"));
        circle.setFill(new ImagePattern(image));
    }

    @FXML
    private void loadScene2(ActionEvent actionEvent) throws IOException {
        // The window comes from the clicked button's scene, so this handler only works when a
        // Button fires it.
        Stage window = (Stage)((Button)actionEvent.getSource()).getScene().getWindow();
        AnchorPane pane = FXMLLoader.load(App.class.getResource("fxml/ConfigSceneView.fxml"));
        anchorPane.getChildren().setAll(pane);
        window.setWidth(1300);
        window.setHeight(800);
        window.setResizable(false);
        window.centerOnScreen();
    }
}
