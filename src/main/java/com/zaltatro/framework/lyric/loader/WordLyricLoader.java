/*
 * Loads LRC-style lyrics, where a line like "[01:02.50]text" gives a row start time and a line
 * like "[ti:Name]" gives a tag, and spreads each row's time evenly over its words. loadFromPath
 * and parseFile check the path, read and decode the file and wrap the result. parseText drives the
 * parse: it filters lines, sends tag lines to parseTagLine and timed lines to parseLrcLine, then
 * trims the arrays, sorts the rows by time and computes durations. All parse state lives in
 * instance fields, which parseFile reads only after parseText returns true. A row lasts until the
 * next row starts, and the last row gets a fixed 10000 ms.
 */
package com.zaltatro.framework.lyric.loader;

import android.text.TextUtils;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric4.text.LyricTextSplitter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

public class WordLyricLoader
  implements LyricLoader
{

    // 歌词文本行（已去掉行尾的\r）
    private ArrayList<String> lines = new ArrayList<String>();
    
    // 标签列表
    private HashMap<String, String> tags;
    
    // 行的开始时间
    private long[] rowBeginTimes;
    
    // 行持续时间
    private long[] rowDurations;
    
    // 词内容
    private String[][] rowWords;
    
    // 词的开始时间
    private long[][] wordBeginTimes;
    
    // 词持续时间
    private long[][] wordDurations;
    
    // 当前解析的行数
    private int rowCount = 0;
    
    // 最近的一个错误行数（从1开始）
    private int errorRow = -1;
    
    // 最近的一个错误行的信息
    private String errorMessage = null;
    
    
    public WordLyricLoader()
    {
    }
    
    /**
     * 从指定文件路径加载歌词
     * @param file 文件路径
     * @return 歌词载入结果对象
     */
    @Override
    public LyricLoadResult loadFromPath(String file)
    {
        // An empty path or a missing file returns early with only errorMessage and hasError set.
        LyricLoadResult lyricInfo = new LyricLoadResult();
        
        // 文件路径为空
        if (TextUtils.isEmpty(file)) {
            lyricInfo.errorMessage = "lyric path is empty";
            lyricInfo.hasError = true;
        }
        // 文件不存在
        else {
            File lyrFile = new File(file);
            if (!lyrFile.exists()) {
                lyricInfo.errorMessage = "lyric file not exists";
                lyricInfo.hasError = true;
            }
            // 尝试解析文件
            else {
                lyricInfo = parseFile(lyrFile);
            }
        }
        
        return lyricInfo;
    }
    
    /**
     * 解析歌词文件
     * @param lyrFile 歌词文件
     * @return 歌词载入结果对象
     */
    private LyricLoadResult parseFile(File lyrFile)
    {
        LyricLoadResult lyricInfo = new LyricLoadResult();
        
        try {
            // 读取内容
            FileInputStream fis = new FileInputStream(lyrFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            byte[] buff = new byte[(int)(lyrFile.length())];
            bis.read(buff);
            bis.close();
            fis.close();
            // new String(byte[]) decodes with the platform default charset.
            String buffStr = new String(buff);
            
            // 设置信息
            lyricInfo.filePath = lyrFile.getAbsolutePath();
            lyricInfo.fileLength = lyrFile.length();
            
            // 尝试解析文本
            if (parseText(buffStr)) {
                LyricData lyricData = new LyricData();
                // On success the sorted, timed arrays from parseText are passed on with type code
                // 2.
                lyricData.setLyricType(2);
                lyricData.setTags(tags);
                lyricData.setRowBeginTimes(rowBeginTimes);
                lyricData.setRowDurations(rowDurations);
                lyricData.setWords(rowWords);
                lyricData.setWordBeginTimes(wordBeginTimes);
                lyricData.setWordDurations(wordDurations);
                lyricInfo.lyricData = lyricData;
                lyricInfo.hasError = false;
                lyricInfo.errorRow = -1;
                lyricInfo.errorRowInfo = null;
            }
            // 解析错误
            else {
                // errorRow and errorMessage come from parseText's catch; a file with no usable row
                // leaves them at their initial -1 and null on a fresh loader.
                lyricInfo.lyricData = null;
                lyricInfo.hasError = true;
                lyricInfo.errorRow = errorRow;
                lyricInfo.errorRowInfo = errorMessage;
            }
            
        } catch (Exception e) {
            // An exception while opening or reading the file is reported only through
            // errorMessage.
            e.printStackTrace();
            lyricInfo.errorMessage = e.toString();
        }
        return lyricInfo;
    }
    
    /**
     * 尝试解析歌词文字行
     * @param buff 歌词文字内容
     * @return 是否解析成功
     */
    private boolean parseText(String buff)
    {
        // 歌词文字内容为空
        if (TextUtils.isEmpty(buff))
            return false;
        
        // 针对每行进行处理
        Scanner scan = new Scanner(buff);
        // Splitting on "\n" and stripping one trailing "\r" handles LF and CRLF endings, and blank
        // lines are dropped before numbering.
        scan.useDelimiter("\n");
        while (scan.hasNext()) {
            String line = scan.next();
            if (line != null && line.endsWith("\r")) {
                line = line.substring(0, line.lastIndexOf("\r"));
            }
            if (!TextUtils.isEmpty(line)) {
                lines.add(line);
            }
        }
        int lineSize = lines.size();
        
        // 读取歌词内容失败
        if (lineSize == 0) {
            return false;
        }
        
        // 初始化标签列表和行时间列表、词时间列表
        tags = new HashMap<String, String>();
        // One extra slot after the last row holds the end time used for the last row's duration.
        rowBeginTimes = new long[lineSize + 1];
        rowDurations = new long[lineSize + 1];
        rowWords = new String[lineSize][];
        wordBeginTimes = new long[lineSize][];
        
        // 遍历每行进行解析
        for (int i=0; i<lineSize; i++) {
            String line = lines.get(i);
            // A line with a '[' but no ']' after it, or with neither bracket, is skipped without
            // an error and without adding a row.
            int bIndex = line.indexOf("[");
            int eIndex = line.indexOf("]", bIndex);
            if (bIndex < eIndex) {
                try {
                    // 去掉开头可能包含的多个'[',去掉后续可能包含的多个']'
                    line = line.replaceFirst("[\\[]+", "[").replaceFirst("[\\]]+", "]");

                    // 对行头尾空格/回车符进行处理
                    if (!TextUtils.isEmpty(line)) {
                        line = line.trim();
                    }
                    
                    // 判断出属于标签行还是歌词行
                    if (isTagLine(line)) {
                        // 解析标签行
                        parseTagLine(line);
                    } else {
                        // 解析歌词行
                        parseLrcLine(line);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    // The 1-based number counts only the non-blank lines kept above, not the lines
                    // in the file.
                    errorRow = (i + 1);
                    errorMessage = line + "@" + e.getMessage();
                    return false;
                }
            }
        }

        // 歌词行数大于0
        if (rowCount > 0) {

            // This first end slot is the last parsed row's time plus 10000 ms; it is copied into
            // the trimmed array and then recomputed after sorting.
            rowBeginTimes[rowCount] = rowBeginTimes[rowCount - 1] + 10000;
            
            // rowCount can be smaller than lineSize, because tag lines, skipped lines and lines
            // rejected by parseLrcLine add no row.
            long[] tRowBeginTime = new long[rowCount + 1];
            String[][] tWords = new String[rowCount][];
            long[][] tWordBeginTime = new long[rowCount][];
            System.arraycopy(rowBeginTimes, 0, tRowBeginTime, 0, tRowBeginTime.length);
            System.arraycopy(rowWords, 0, tWords, 0, tWords.length);
            System.arraycopy(wordBeginTimes, 0, tWordBeginTime, 0, tWordBeginTime.length);
            
            rowBeginTimes = tRowBeginTime;
            rowDurations[rowCount] = 0;
            rowWords = tWords;
            wordBeginTimes = tWordBeginTime;

            // 对各行按照开始时间进行排序
            sortRows();
            // sortRows touches only the first rowCount entries, so the end slot must be rebuilt
            // from the row that is now last; rows parsed as 5000 then 1000 give 11000 before the
            // sort and 15000 after it.
            rowBeginTimes[rowCount] = rowBeginTimes[rowCount - 1] + 10000;
            
            // The sorted times keep each difference rowBeginTimes[i + 1] - rowBeginTimes[i]
            // non-negative.
            computeWordTimes();
            
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 尝试解析标签行
     * @param line 文本内容
     */
    private void parseTagLine(String line)
    {
        int bIndex = line.indexOf("[");
        int eIndex = line.indexOf(":", bIndex);
        // "[ar:Someone]" gives key "ar" and value "Someone": the key ends at the first ':' after
        // '[' and the value at the first ']', and a later tag with the same key replaces the
        // earlier one.
        if (bIndex <= eIndex) {
            String key = null;
            String value = null;
            key = line.substring(bIndex + 1, eIndex);
            bIndex = eIndex;
            eIndex = line.indexOf("]");
            if (bIndex <= eIndex) {
                value = line.substring(bIndex + 1, eIndex);
                tags.put(key, value);
            }
        }
    }
    
    /**
     * 尝试解析歌词行
     * @param line 文本内容
     */
    private void parseLrcLine(String line)
    {
        int bIndex = 0;
        int eIndex = 0;
        
        String min = null;
        String sec = null;
        String mis = "0";
        
        // Only the first bracketed timestamp is read, so "[00:01.00][00:05.00]hi" gives a row
        // whose text is "[00:05.00]hi".
        bIndex = line.indexOf("[");
        eIndex = line.indexOf("]", bIndex);
        // 歌词内容从']'之后开始
        int wordStart = eIndex + 1;
        if (bIndex <= eIndex) {
            String timeStr = line.substring(bIndex + 1, eIndex);
            // A bracket without ':', such as "[intro]", adds no row.
            if (TextUtils.isEmpty(timeStr) || timeStr.indexOf(":") == -1)
                return;
            bIndex = 0;
            eIndex = timeStr.indexOf(":");
            if (bIndex <= eIndex) {
                min = timeStr.substring(bIndex, eIndex);
                
                // With a '.', "01:02.50" splits into minutes "01", seconds "02" and hundredths
                // "50".
                if (timeStr.indexOf(".", eIndex) != -1) {
                    bIndex = eIndex + 1;
                    eIndex = timeStr.indexOf(".", eIndex);
                    if (bIndex <= eIndex) {
                        sec = timeStr.substring(bIndex, eIndex);
                        mis = timeStr.substring(eIndex + 1);
                    } else
                        return;
                } else {
                    // Without a '.', exactly the two characters after ':' are the seconds and the
                    // hundredths stay "0", so "01:05" gives 65000 ms; a shorter field such as
                    // "1:5" throws here, outside the try below, so parseText reports the line as
                    // an error row.
                    sec = timeStr.substring(eIndex + 1, eIndex + 3);
                }
            } else
                return;
        } else
            return;
        
        // Non-numeric parts make parseInt throw, which is caught here, so the line is skipped
        // without becoming an error row.
        try {
            // 时间戳
            int m = Integer.parseInt(min);
            int s = Integer.parseInt(sec);
            int ms = Integer.parseInt(mis);
            // 歌词内容
            String words = line.substring(wordStart);
            // 将时间戳以及歌词内容设置到数组
            if (m >= 0 && s >= 0 && ms >= 0 && !TextUtils.isEmpty(words)) {
                // The hundredths count ×10 ms, so "[01:02.50]" gives 60000 + 2000 + 500 = 62500; a
                // row with no text after ']' or with a negative part never gets here.
                rowBeginTimes[rowCount] = m * 60 * 1000 + s * 1000 + ms * 10;
                rowWords[rowCount] = splitWords(words);
                rowCount++;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 判断是否是标签行
     * @param line 文本内容
     * @return 是或否
     */
    private boolean isTagLine(String line)
    {
        boolean isTag = false;

        // 判断是否属于标签行
        /*
         * id//歌词ID
         * ar//艺术家
         * ti//歌曲名
         * by//编写歌词的人
         * offset//时间补偿值
         * al//专辑名
         * re//创建此歌词的程序
         * ve//程序的版本
         */

        // 判断是否为空，否则直接返回false
        if (!TextUtils.isEmpty(line)) {
            // The whole line must be a bracket that ends in ']' and holds one of the listed keys
            // followed by ':'; the second test rejects two or more ']', so "[ti:Song]" is a tag
            // but "[00:01.00][ti:x]" is not.
            String regStr = "\\[.*(id\\:|ar\\:|ti\\:|by\\:|hash\\:|total\\:|sign\\:|offset\\:|al\\:|re\\:|ve\\:).*]";
            // 匹配是否符合标签行，并且不能出现两个].否则返回false
            if ((line.matches(regStr)) && (!line.matches("(.*].*){2,}"))) {
                isTag = true;
            }
        }

        return isTag;
    }
    
    /**
     * 对所有行按照时间排序
     */
    private void sortRows()
    {
        long time;
        String[] sub;
        // 按照从小到大排序
        int h = 1;
        // This is a Shell sort with gaps 1, 4, 13, 40 and so on, moving rowBeginTimes and rowWords
        // together so each row keeps its words; indices at or past rowWords.length, including the
        // end slot, are left alone.
        int len = rowWords.length;
        // With three rows the gap grows to 4, which sorts nothing, so one gap-1 insertion pass
        // turns 5000, 1000, 3000 into 1000, 3000, 5000; rows with equal times may change their
        // order.
        while (h <= len / 3) {
            h = 3 * h + 1;
        }
        while (h >= 1) {
            for (int i = h; i < len; i++) {
                time = rowBeginTimes[i];
                sub = rowWords[i];
                int j = i;
                while (j - h >= 0 && rowBeginTimes[j - h] > time) {
                    rowBeginTimes[j] = rowBeginTimes[j - h];
                    rowWords[j] = rowWords[j - h];
                    j = j - h;
                }
                rowBeginTimes[j] = time;
                int size = sub.length;
                // The row's words are stored as a fresh copy of sub rather than the same array.
                rowWords[j] = new String[size];
                for (int w = 0; w < sub.length; w++) {
                    rowWords[j][w] = sub[w];
                }
            }
            h /= 3;
        }
    }
    
    /**
     * 切割词语
     * @param words 歌词内容
     * @return 词语列表
     */
    private String[] splitWords(String words)
    {
        if (TextUtils.isEmpty(words)) {
            return new String[] { "" };
        } else {
            return LyricTextSplitter.split(words);
        }
    }
    
    /**
     * 计算词的持续时间
     */
    private void computeWordTimes()
    {
        long time = 0;
        int wordNum = 0;

        int size = rowWords.length; //行的数量
        wordDurations = new long[size][];
        for (int i = 0; i < size; i++) {
            // 计算当前行持续时间
            time = rowBeginTimes[i + 1] - rowBeginTimes[i];//根据行时间，计算当前行的持续时间
            // The last row's duration comes from the end slot, so it is always 10000 ms.
            rowDurations[i] = time;

            // 取得当前行的词数目
            wordNum = rowWords[i].length;

            // 针对词的开始时间和空间，平均切分时间
            wordBeginTimes[i] = new long[wordNum + 1];
            wordDurations[i] = new long[wordNum + 1];
            for (int m = 0; m < wordNum; m++) {
                // Integer division splits the row evenly: a 1000 ms row with 3 words gives
                // durations of 333 and offsets 0, 333 and 666 from the row start, leaving 1 ms
                // unassigned.
                wordBeginTimes[i][m] = (m * (time / wordNum));
                wordDurations[i][m] = (time / wordNum);//平分时间
            }
            // 最后一个词的特殊处理
            wordBeginTimes[i][wordNum] = time;
            // The extra slot at index wordNum holds the row duration as an end offset, with a
            // duration of 0.
            wordDurations[i][wordNum] = 0;
        }
    }
}
