/*
 * Starts the JavaFX application. start loads InfoSceneView.fxml as the root of one fixed-size,
 * titled window and then shows it.
 */
package org.cs.snc;

import java.io.IOException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class App extends Application {
    @Override
    public void start(Stage window) throws IOException {
        Parent root = FXMLLoader.load(App.class.getResource("fxml/InfoSceneView.fxml"));
        Scene scene = new Scene(root);

        window.setScene(scene);
        window.setResizable(false);
        window.setTitle("Image Reconstruction");



        window.show();
    }

    public static void main(String[] args) {
        // launch creates the App instance and calls start on the JavaFX application thread.
        launch(args);
    }
}
