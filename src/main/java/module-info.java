module org.cs.snc {
    requires javafx.controls;
    requires javafx.fxml;
    requires javafx.swing;
    requires java.desktop;

    exports org.cs.snc;
    // Lets FXMLLoader inject the controllers' private @FXML fields reflectively.
    opens org.cs.snc to javafx.fxml;
}
