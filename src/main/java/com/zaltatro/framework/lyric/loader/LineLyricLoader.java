/*
 * Loads a text file as untimed lyrics, one row per non-blank line, each split into words by
 * LyricTextSplitter, with every row and word time left at zero. loadFromPath rejects an empty path
 * or a missing file. parseFile reads and decodes the bytes, and parseText fills the instance
 * fields that parseFile then passes into a LyricData. The row arrays are sized for every line and
 * then cut to rowCount, keeping one extra begin-time slot after the last row. A failing line stops
 * the parse and reports its 1-based number with "line@message".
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

public class LineLyricLoader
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
    
    
    public LineLyricLoader()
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
        // Both early failures return with only errorMessage and hasError set on the new result, so
        // the file is opened only when the path names an existing file.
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
            // The buffer is sized from the file length and filled by a single read call before it
            // is decoded.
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
                // On success the arrays built by parseText are passed on with type code 3 and a
                // cleared error row.
                LyricData lyricData = new LyricData();
                lyricData.setLyricType(3);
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
                // errorRow and errorMessage are set only by parseText's catch; for an empty file,
                // or one holding only blank lines, a fresh loader reports -1 and null here.
                lyricInfo.lyricData = null;
                lyricInfo.hasError = true;
                lyricInfo.errorRow = errorRow;
                lyricInfo.errorRowInfo = errorMessage;
            }
            
        } catch (Exception e) {
            // An exception here, for example from opening or reading the file, is reported only
            // through errorMessage holding its toString.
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
        // Splitting on "\n" and stripping one trailing "\r" handles both LF and CRLF endings;
        // "a\r\n\r\nb" yields "a" and "b", because the middle token "\r" becomes empty and is
        // dropped.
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
        // Row begin and duration arrays get lineSize + 1 slots, so the slot after the last row can
        // hold an end time.
        rowBeginTimes = new long[lineSize + 1];
        rowDurations = new long[lineSize + 1];
        rowWords = new String[lineSize][];
        wordBeginTimes = new long[lineSize][];
        
        // 遍历每行进行解析
        for (int i=0; i<lineSize; i++) {
            String line = lines.get(i);
            try {
                // 对行头尾空格/回车符进行处理
                if (!TextUtils.isEmpty(line)) {
                    // Every kept line is non-empty, but a line of only spaces trims to "", which
                    // splitWords turns into a single empty word.
                    line = line.trim();
                }

                // 解析歌词行
                parseLine(line);
                
            } catch (Exception e) {
                e.printStackTrace();
                // The 1-based number counts only the non-blank lines kept above, so it can differ
                // from the line number in the file.
                errorRow = (i + 1);
                errorMessage = line + "@" + e.getMessage();
                return false;
            }
        }
        
        // 歌词行数大于0
        if (rowCount > 0) {

            // With every begin time at 0, this end slot after the last row becomes 10000.
            rowBeginTimes[rowCount] = rowBeginTimes[rowCount - 1] + 10000;
            
            // For a fresh loader each line adds exactly one row, so rowCount equals lineSize here;
            // rowBeginTimes keeps rowCount + 1 entries for the end slot, while rowDurations keeps
            // its original length.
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

            // 更新各行的词时间信息
            resetWordTimes();
            
            return true;
        } else {
            return false;
        }
    }

    /**
     * 尝试解析歌词行
     * @param line 文本内容
     */
    private void parseLine(String line)
    {
        // 行开始时间置0
        rowBeginTimes[rowCount] = 0;
        // 行的词内容
        rowWords[rowCount] = splitWords(line);
        
        // 行数+1
        rowCount++;
    }
    
    /**
     * 切割词语
     * @param words 歌词内容
     * @return 词语列表
     */
    private String[] splitWords(String words)
    {
        // An empty input yields a one-element array holding "", so every row has at least one word
        // slot.
        if (TextUtils.isEmpty(words)) {
            return new String[] { "" };
        } else {
        	return LyricTextSplitter.split(words);
        }
    }
    
    /**
     * 重置词的持续时间
     */
    private void resetWordTimes()
    {
        // Each row gets begin and duration arrays one longer than its word count, all zero, in the
        // same layout that WordLyricLoader.computeWordTimes fills with real times; rowDurations is
        // zeroed for every row.
        int wordNum = 0;

        int size = rowWords.length; //行的数量
        wordDurations = new long[size][];
        for (int i = 0; i < size; i++) {
            // 行持续时间置0
            rowDurations[i] = 0;

            // 取得当前行的词数目
            wordNum = rowWords[i].length;

            // 词的开始时间和空间置0
            wordBeginTimes[i] = new long[wordNum + 1];
            wordDurations[i] = new long[wordNum + 1];
            for (int m = 0; m < wordNum; m++) {
                wordBeginTimes[i][m] = 0;
                wordDurations[i][m] = 0;
            }
            // 最后一个词的置0
            wordBeginTimes[i][wordNum] = 0;
            wordDurations[i][wordNum] = 0;
        }
    }
}
