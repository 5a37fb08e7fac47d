/*
 * Runs the evolutionary loop behind the run screen and shows its progress. transferData copies the
 * settings into static fields that Individual reads, and the start button launches a daemon
 * thread. That thread scales the target, builds a random population, then repeatedly breeds a new
 * generation with one FutureTask thread per child and sorts by fitness. A one-second Timer updates
 * the clock, and every screen change is posted to the FX thread. The stop button cancels the
 * clock, ends the loop and hands the snapshots, fitness, time and generation count to the final
 * scene.
 */
package org.cs.snc;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class RunSceneController implements Initializable {
    @FXML
    private AnchorPane anchorPane;
    @FXML
    private ImageView imgViewImported;
    @FXML
    private ImageView imgViewGenerated;
    @FXML
    private Button btnStartStop;
    @FXML
    private Label labelElapsedTime;
    @FXML
    private Label labelNumOfGenerations;
    @FXML
    private Label labelCurrentFitness;
    @FXML
    private Label labelStartingFitness;

    private Timer timer;
    private int timeInSeconds = 0;
    private String timeLabelString = "";
    private int generationCount = 0;
    private long currentFitness;
    private long startingFitness;
    /**
     * The flag is volatile because the FX thread writes it and the algorithm thread checks it once
     * per generation.
     */
    private volatile boolean algorithmIsRunning = false;
    /**
     * The list is added to and read only on the FX thread, inside posted updates and the click
     * handler.
     */
    private ArrayList<Image> evolution;

    private static final int drawImageWidth = 400;
    /**
     * scaleImage sets this so the preview keeps the target's aspect ratio at a width of 400.
     */
    private static int drawImageHeight = 0;
    public static int imageWidth = 0;
    public static int imageHeight = 0;
    /**
     * These static settings are shared with Individual and are only meaningful after transferData
     * has run.
     */
    public static int numOfIndividualsPerGeneration;
    public static int numOfPolygonsPerIndividual;
    public static int numOfVertices;
    public static double mutationChance;
    public static double crossoverRatio;
    public static boolean randomInheritance;
    public static boolean elitism;
    public static BufferedImage solution;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        btnStartStop.setStyle("-fx-background-color: green; -fx-font-size: 20; -fx-background-radius: 15; -fx-text-fill: white;");
    }

    /**
     * This must be called before the start button is pressed, because runAlgorithm and Individual
     * read these fields.
     */
    public void transferData(AlgorithmData data) {
        numOfIndividualsPerGeneration   = data.getNumOfIndividualsPerGeneration();
        numOfPolygonsPerIndividual      = data.getNumOfPolygonsPerIndividual();
        numOfVertices                   = data.getNumOfVertices();
        mutationChance                  = data.getMutationChance()                  ;
        crossoverRatio                  = data.getCrossoverRatio()                  ;
        randomInheritance               = data.getRandomInheritance()               ;
        elitism                         = data.getElitism()                         ;
        solution                        = data.getImportedBuffIm();
        imgViewImported.setImage(SwingFXUtils.toFXImage(data.getImportedBuffIm(), null));
    }

    @FXML
    public void btnStartStopClicked(ActionEvent actionEvent) throws IOException {
        if (!algorithmIsRunning) {
            algorithmIsRunning = true;
            btnStartStop.setText("Stop");
            btnStartStop.setStyle("-fx-background-color: red; -fx-font-size: 20; -fx-background-radius: 15; -fx-text-fill: white;");
            runAlgorithm();
        }
        else {
            // Stop waits for the first picture, which the final scene opens on.
            if (evolution.isEmpty())
                return;
            // Clearing the flag lets the algorithm thread finish the generation in progress and
            // then leave its loop; no thread is interrupted.
            timer.cancel();
            algorithmIsRunning = false;
            Stage window = (Stage)((Button)actionEvent.getSource()).getScene().getWindow();
            window.setWidth(1000);
            window.setHeight(600);
            window.setResizable(false);
            window.centerOnScreen();
            FXMLLoader fxmlLoader = new FXMLLoader(App.class.getResource("fxml/FinalSceneView.fxml"));
            AnchorPane pane = fxmlLoader.load();
            FinalSceneController finalSceneController = fxmlLoader.getController();
            AfterAlgorithmData data = new AfterAlgorithmData(evolution, currentFitness, timeInSeconds, generationCount);
            finalSceneController.transferData(data);
            anchorPane.getChildren().setAll(pane);
        }
    }

    private void runAlgorithm() {
        // Each run gets a new list, so the snapshots from an earlier run are not kept.
        evolution = new ArrayList<>();                  //每20代保存一张生成图像

        TimerTask timerTask = new TimerTask() {         //TimerTask和Timer用于计时并显示运行时间
            @Override
            public void run() {
                timeInSeconds++;
                // For example, 125 seconds gives m=2, s=5, so the clock shows "02:05". From 3600
                // seconds on, hours are added: 3725 gives h=1, m=2, s=5, so it shows "01:02:05".
                if (timeInSeconds < 3600) {
                    int m = timeInSeconds / 60;
                    int s = timeInSeconds - (m*60);
                    String minutes = String.format("%02d", m);
                    String seconds = String.format("%02d", s);
                    timeLabelString = minutes + ":" + seconds;
                }
                else {
                    int h = timeInSeconds / 3600;
                    int m = (timeInSeconds - (h*3600)) / 60;
                    int s = timeInSeconds - (m*60) - (h*3600);
                    String hours = String.format("%02d", h);
                    String minutes = String.format("%02d", m);
                    String seconds = String.format("%02d", s);
                    timeLabelString = hours + ":" + minutes + ":" + seconds;
                }
                // The timer runs on its own thread, so label changes have to be posted to the FX
                // thread.
                Platform.runLater(() -> labelElapsedTime.setText(timeLabelString));
            }
        };
        timer = new Timer(true);
        timer.schedule(timerTask, 0, 1000);         //每秒执行一次计时任务

        //算法线程
        Thread runThread = new Thread(() -> {
            // The array is captured by lambdas, so it stays the same object for the whole run;
            // generations are copied into it rather than replacing it.
            Individual[] current = new Individual[numOfIndividualsPerGeneration];
            // The values are taken when an update is queued, so each update shows its own
            // generation even when the FX thread runs it later.
            Supplier<Runnable> GUIUpdater = () -> {
                int generation = generationCount;
                Individual best = current[0];
                return () -> {                                                      //在UI线程中更新界面
                    labelNumOfGenerations.setText("" + generation);
                    labelCurrentFitness.setText("" + best.getFitness());
                    // The best individual is drawn at the scaled target size, then stretched to
                    // 400 by drawImageHeight with bilinear smoothing for display.
                    BufferedImage generatedImage = FitnessCalc.draw(best.getIndividual());
                    BufferedImage resized = new BufferedImage(drawImageWidth, drawImageHeight, BufferedImage.TYPE_3BYTE_BGR);
                    Graphics2D g = resized.createGraphics();
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g.drawImage(generatedImage, 0, 0, drawImageWidth, drawImageHeight, null);
                    g.dispose();

                    imgViewGenerated.setImage(SwingFXUtils.toFXImage(resized, null));
                    // Snapshots are kept for generations 0, 20, 40 and so on, so the list is never
                    // empty once the first update has run.
                    if (generation % 20 == 0)
                       evolution.add(SwingFXUtils.toFXImage(resized, null));
                };
            };

            // This has to run before any Individual is built, because it sets imageWidth and
            // imageHeight.
            BufferedImage scaledSolution = scaleImage();                            //缩放目标图像
            FitnessCalc.setSolution(scaledSolution);                                //设置适应度计算的目标图像
            for (int i = 0; i < current.length; i++) {                              //随机创建初始种群
                current[i] = new Individual();
            }

            sort(current);                                                          //按适应度排序，第一个即为最优个体，用于渲染
            currentFitness = startingFitness = current[0].getFitness();
            Platform.runLater(GUIUpdater.get());
            Platform.runLater(() -> labelStartingFitness.setText("" + startingFitness));

            // With elitism on, the two best survive unchanged, so the population needs at least
            // two members.
            int elitismOffset = elitism ? 2 : 0;                                    //精英保留：直接保留最优的两个个体
            int numOfTasks = numOfIndividualsPerGeneration - elitismOffset;
            while (algorithmIsRunning) {                                            //每轮迭代产生新一代
                ArrayList<FutureTask<Individual>> tasks = new ArrayList<>();
                for (int i = 0; i < numOfTasks; i++) {                             //每个任务产生一个新个体
                    // All tasks read current while it is unchanged; it is only overwritten after
                    // every child has been collected.
                    tasks.add(new FutureTask<>(new EvolveThread(current)));
                }
                for (FutureTask<Individual> f : tasks) {                           //为每个任务启动一个线程
                    new Thread(f).start();
                }
                Individual[] next = new Individual[numOfIndividualsPerGeneration];
                if (elitism) {
                    // The copies keep their cached fitness, so the elites cost no extra scoring.
                    next[0] = new Individual(current[0]);
                    next[1] = new Individual(current[1]);
                }

                int index = elitismOffset;
                int count = 0;
                // Children fill slots from elitismOffset onward in task order, and each get()
                // blocks until that task's thread finishes.
                while (index < numOfIndividualsPerGeneration) {                    //依次取回新个体（阻塞等待任务完成）
                    try {
                        next[index] = tasks.get(count).get();
                        index++;
                        count++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                for (int i = 0; i < numOfTasks; i++) {                  //清空任务列表
                    tasks.clear();
                    tasks.trimToSize();
                }
                System.gc();

                sort(next);                                    //对新一代排序
                // The loop refills the captured array in place; the lambdas above need the same
                // array object, so it cannot be reassigned.
                for (int i = 0; i < numOfIndividualsPerGeneration; i++) {   //用新一代替换当前种群
                    current[i] = next[i];
                }

                generationCount++;
                currentFitness = current[0].getFitness();
                Platform.runLater(GUIUpdater.get());
            }
        });
        // Threads it starts inherit this, so closing the window during a run ends the program.
        runThread.setDaemon(true);
        runThread.start();
    }

    private void sort(Individual[] array) {
        quickSort(array, 0, array.length - 1);
    }

    /**
     * The target is rescaled to 250 pixels wide, keeping its aspect ratio. For example, 1000x500
     * gives scale=2.0, so the working image is 250x125 and the preview height is 200.
     */
    private BufferedImage scaleImage() {		          //按宽度250等比例缩放目标图像
        int originalImageWidth = solution.getWidth();
        int originalImageHeight = solution.getHeight();
        double scale = (double) originalImageWidth / originalImageHeight;
        imageWidth = 250;
        imageHeight = (int) (imageWidth / scale);
        drawImageHeight = (int) (drawImageWidth / scale);
        BufferedImage scaledImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = scaledImage.createGraphics();
        g.drawImage(solution, 0, 0, imageWidth, imageHeight, null);
        g.dispose();
        return scaledImage;
    }
                                    //按适应度升序快速排序
    private void quickSort(Individual[] array, int low, int high) {
        // Recursive quicksort by ascending fitness; getFitness may compute a score the first time
        // it is asked, while sorting.
        if (low < high) {
            int index = partition(array, low, high);
            quickSort(array, low, index - 1);
            quickSort(array, index + 1, high);
        }
    }

    /**
     * Lomuto partition with the last element as pivot. For fitnesses [5,3,8,4], the pivot is 4;
     * only 3 is smaller, so it moves to slot 0, the pivot swaps into slot 1 giving [3,4,8,5], and
     * 1 is returned.
     */
    private int partition(Individual[] array, int low, int high) {
        long pivot = array[high].getFitness();
        int i = low - 1;
        for (int j = low; j <= high; j++) {
            if (array[j].getFitness() < pivot) {
                i++;
                swap(array, i, j);
            }
        }
        swap(array, i + 1, high);
        return i + 1;
    }

    private void swap(Individual[] array, int i, int j) {
        Individual temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }
}
