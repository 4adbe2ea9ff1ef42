/*
 * The about window: the program's name, version and date, a line of text and a button that opens
 * the help window (made once, kept in M.help) in the present language.
 */
package application;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class AboutDialog extends Stage {

	MainPane M;

	Label label1 = new Label();
	Label label2 = new Label();
	Button helpBtn = new Button();

	//==============
	public AboutDialog(MainPane mainPane) {
	//==============
		super(StageStyle.UTILITY);
		M = mainPane;
		initOwner(M.stage);
		setResizable(false);

		label1.setText(Game.progName + " " + Game.VERSION + "   " + Game.DATE);
		label1.getStyleClass().add("caption");
		label2.setText(M.T.get(41));
		helpBtn.setText(M.T.get(43));
		helpBtn.setOnAction(e -> {
			if (M.help == null) M.help = new HelpWindow(M);
			M.help.setup(M.G.lang);
			M.help.show();
		});

		VBox box = new VBox(12, label1, label2, helpBtn);
		box.setStyle("-fx-padding: 16;");
		Scene scene = new Scene(box);
		scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		setScene(scene);
	}
}
