/*
 * Builds and breeds candidate pictures for a genetic image-approximation run, where each candidate
 * is a flat int array of semi-transparent polygons. A new candidate comes either from random
 * polygons sized by the scene's static settings, from a copy of another, or from two parents
 * combined polygon by polygon with optional per-polygon mutation. The random and two-parent
 * constructors score the result through FitnessCalc before returning, so the cached fitness is
 * ready for sorting. RunSceneController's imageWidth, imageHeight, numOfVertices and
 * numOfPolygonsPerIndividual must be set before any construction, because every index and random
 * bound depends on them.
 */
package org.cs.snc;

import java.awt.Color;
import java.util.Random;

public class Individual {
    /**
     * Each polygon takes gene = numOfVertices*2+1 slots: x,y pairs, then one packed ARGB int. With
     * 3 vertices, gene is 7, so polygon k spans indices 7k..7k+6 and its colour sits at 7k+6.
     */
    private final int[] polygons;         //2D的数组变为1D的数组，长度为所有点的横纵坐标总数（加上RGBA的数字化形式）
    private long fitness = -1;      //适应度，初值为-1（-1表示尚未计算过适应度），值越小表示越接近目标图像
    private static final Random random = new Random();
    
                                    //随机创建一个个体：该个体拥有若干个基因（多边形）
    public Individual() {
        int gene = RunSceneController.numOfVertices * 2 + 1;                 //单个基因（多边形）的长度（一个多边形的点的坐标总数（n*2）+填充颜色(ARGB整数)）
        polygons = new int[gene * RunSceneController.numOfPolygonsPerIndividual];
        // random.nextInt throws IllegalArgumentException for a bound of 0, so imageWidth and
        // imageHeight must already be positive here; scaleImage in RunSceneController sets them.
        for (int i = 0; i < gene * RunSceneController.numOfPolygonsPerIndividual; i += gene) { //两重循环，外层每次掠过一个完整图形(边+颜色)，内层每次生成一个点
            int originalX = random.nextInt(RunSceneController.imageWidth);   //每个多边形的第一个点做参考点，随机生成
            int originalY = random.nextInt(RunSceneController.imageHeight);
            polygons[i] = originalX;                                        //在数组中保存该个体的参考点X，Y坐标
            polygons[i + 1] = originalY;
            double d_r = 0;                                                 //基准方向(弧度表示)
            // The loop starts at the second vertex, so the reference point stored above stays the
            // first vertex. Coordinates are never clamped and may fall outside the image or go
            // negative.
            for (int j = 2; j < gene - 1; j += 2) {                         //掠过每个点（偶数位存放横坐标X，奇数位存放纵坐标Y）
                // The base direction is 0 to 359 whole degrees. For example, 90 degrees gives
                // cos≈0 and sin=1, so a length of 40 puts the second vertex 40 pixels below the
                // reference point in image coordinates.
                if (j == 2) {                                               //第一条边作为对比基准存在：基准方向随机，基准长度随机，边上第二个点的原点为第一个点
                    /*求余弦值*/
                    //random.nextInt(360)得到一个在0-360(不包含360)之间的整数，作为角度值，
                    //对应角度乘π/180（这里的0.017453292519943295即为1°）得到对应角度的弧度值，然后cos得到余弦值
                    int d_int = random.nextInt(360);
                    d_r = d_int*0.017453292519943295;
                    /*边长*/
                    //random.nextInt(80)得到边长,然后根据cos的余弦公式如下得到平移后点：
                    //x = x0 + radius*cos(d_r)
                    int length = random.nextInt(80);
                    // Casting to int truncates toward zero, so a small negative offset such as
                    // -0.7 becomes 0.
                    polygons[i + j] = (int) (originalX + length *Math.cos(d_r));        //该点X坐标
                    polygons[i + j + 1] = (int) (originalY + length *Math.sin(d_r));    //该点Y坐标
                }
                else {                                                      //其余的点随机地从基准方向顺/逆时针扭转一定角度，边长随机
                    // Later vertices are placed around the reference point, not the previous
                    // vertex, at 20 to 119 degrees off the base direction. Because each turn is
                    // random in sign, the vertices are not sorted by angle, and the outline may
                    // cross itself.
                    int d_int = random.nextInt(100) + 20;                         //扭转度数，保持随机
                    double twist = d_int*0.017453292519943295;
                    if (random.nextBoolean())                                   //顺时针/逆时针
                        twist = 0-twist;
                    double radians = d_r + twist;
                    int n = random.nextInt(80);
                    polygons[i + j] = (int) (originalX + n *Math.cos(radians));
                    polygons[i + j + 1] = (int) (originalY + n *Math.sin(radians));
                }
            }

            // nextInt(255) gives channels 0 to 254, and alpha falls between 10 and 84. getRGB
            // packs all four into one int, which mutatePolygon later unpacks with Color(int,
            // true).
            polygons[i + gene - 1] = new Color(random.nextInt(255),  //图形的颜色各项属性值随机,并保存,这里直接用getRGB()把颜色对象数字化
                random.nextInt(255),
                random.nextInt(255),
                random.nextInt(75) + 10).getRGB();                              //alpha透明度偏低
        }
        this.calculateFitness();        //计算适应度
    }

    /**
     * The fitness is copied, not recomputed, so elite copies keep their score without another
     * FitnessCalc pass.
     */
    public Individual(Individual original) {        //复制构造函数——复制一个个体的全部基因及适应度
        this.polygons = new int[original.polygons.length];
        for (int i = 0; i < original.polygons.length; i++)
            this.polygons[i] = original.polygons[i];
        this.fitness = original.fitness;
    }

    //这里实现交叉与突变
    public Individual(Individual mother, Individual father) {       //“双亲”个体的基因整合（不用记录这些“双亲”，只需要子辈）
        // Both parents are indexed with the same offsets, so their arrays must be at least
        // gene*numOfPolygonsPerIndividual long, and the child array has the mother's length.
        this.polygons = new int[mother.polygons.length];
        int gene = RunSceneController.numOfVertices * 2 + 1;
        /*基因混合策略（整体）保留结构完整性（i和j都是以子基因为单位来操作，不打乱父母的个体基因内部的结构）：
        父或母的基因整体放置到个体的相应位置，或随机，或按比例（crossoverRatio）
        */
        if (RunSceneController.randomInheritance) {                     //基因混合策略1（随机继承到个体）
            for (int i = 0; i < gene *RunSceneController.numOfPolygonsPerIndividual; i += gene) {    //掠过每个母体的基因（多边形）
                // Each polygon picks its parent independently, with even odds, so a child usually
                // mixes both parents throughout.
                if (Math.random() < 0.5) {                              //本图形基因遗传“母”
                    for (int j = 0; j < gene - 1; j += 2) {             //掠过图形的每个点的基因
                        this.polygons[i + j] = mother.polygons[i + j];
                        this.polygons[i + j + 1] = mother.polygons[i + j + 1];
                    }
                    this.polygons[i + gene - 1] = mother.polygons[i + gene - 1];    //图形的填充色
                }
                else {                                                  //本图形基因遗传“父”
                    for (int j = 0; j < gene - 1; j += 2) {             //掠过图形的每个点的基因
                        this.polygons[i + j] = father.polygons[i + j];
                        this.polygons[i + j + 1] = father.polygons[i + j + 1];
                    }
                    this.polygons[i + gene - 1] = father.polygons[i + gene - 1];    //图形的填充色
                }
                // Mutation runs on the child's array after copying, so the parents' arrays are
                // left unchanged.
                if (Math.random() < RunSceneController.mutationChance)   //本图形基因可能突变位移
                    mutatePolygon(i, gene);
            }
        }
        else {                                                          //基因混合策略2（按比例继承到个体）
            // The mother supplies the first floor(count*ratio) polygons and the father the rest.
            // With 50 polygons and a ratio of 0.3, the cutoff is 15: polygons 0 to 14 come from
            // the mother and 15 to 49 from the father.
            int crossoverCutoff = (int) (RunSceneController.numOfPolygonsPerIndividual * RunSceneController.crossoverRatio); //计算点
            int count = 0;
            for (int i = 0; i < gene *RunSceneController.numOfPolygonsPerIndividual; i += gene) {    //掠过每个母体的基因（多边形）
                if (count < crossoverCutoff) {      //母体
                    for (int j = 0; j < gene - 1; j += 2) {         //掠过图形的每个点的基因
                        this.polygons[i + j] = mother.polygons[i + j];
                        this.polygons[i + j + 1] = mother.polygons[i + j + 1];
                    }
                    this.polygons[i + gene - 1] = mother.polygons[i + gene - 1];    //图形的填充色
                }
                else {                              //父体
                    for (int j = 0; j < gene - 1; j += 2) {         //掠过图形的每个点的基因
                        this.polygons[i + j] = father.polygons[i + j];
                        this.polygons[i + j + 1] = father.polygons[i + j + 1];
                    }
                    this.polygons[i + gene - 1] = father.polygons[i + gene - 1];    //图形的填充色
                }
                if (Math.random() < RunSceneController.mutationChance)   //本图形基因可能突变位移
                    mutatePolygon(i, gene);
                count++;
            }
        }
        this.calculateFitness();   //计算适应度
    }

    public long getFitness() {                     //获取个体适应度
        // A negative value means the fitness was never computed, so it is computed here on first
        // request and cached.
        if (this.fitness < 0)
            this.calculateFitness();
        return this.fitness;
    }

    /**
     * This returns the backing array itself. Writes through it change this individual, but the
     * cached fitness is not refreshed.
     */
    public int[] getIndividual() {
        return polygons;
    }

    private void calculateFitness() {     //计算适应度
        this.fitness = FitnessCalc.getFitness(this.polygons);
    }

    //突变：基因点的随机偏移
    private void mutatePolygon(int index, int gene) {
        // Each coordinate moves by -10 to +9 pixels and is not clamped, so it can drift outside
        // the image.
        for (int j = 0; j < gene - 1; j += 2) {                             //掠过每个点
            this.polygons[index + j] += random.nextInt(20) - 10;            //随机向上下左右偏移
            this.polygons[index + j + 1] += random.nextInt(20) - 10;
        }
        // The true flag keeps the alpha byte from the packed int; without it the alpha would be
        // read as fully opaque.
        Color color = new Color(polygons[index + gene - 1], true);          //填充色微调
        int red = getValidColor(color.getRed() + (random.nextInt(30) - 15));
        int green = getValidColor(color.getGreen() + (random.nextInt(30) - 15));
        int blue = getValidColor(color.getBlue() + (random.nextInt(30) - 15));
        // Alpha uses a narrower clamp, 10 to 85, so a mutated polygon can never become invisible
        // or fully opaque.
        int alpha = getValidAlpha(color.getAlpha() + (random.nextInt(30) - 15));
        polygons[index + gene - 1] = new Color(red, green, blue, alpha).getRGB();
    }

    private int getValidColor(int c) {                                  //验证范围合法性（0-255）
        if (c < 0)
            return 0;
        return Math.min(c, 255);
    }

    private int getValidAlpha(int a) {                                  //透明度限定在10-85之间
        if (a < 10)
            return 10;
        return Math.min(a, 85);
    }
}
