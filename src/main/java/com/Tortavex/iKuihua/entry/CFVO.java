/*
 * Holds one record as plain strings: its publisher, course, class and class-kind fields, its
 * permission flags, and three child lists of GoodVO, CommentVO and SourceVO objects next to their
 * string forms. The public static _STR constants repeat the text of the field names, so other code
 * can use those names without writing the literals. Equality and hashing use CF_ID alone, so two
 * copies of the same record, for example one loaded again later, match in lists and hash sets. The
 * two non-string fields, isExpend and AmIIsFavor, start at false and 0 until a setter changes
 * them.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * removing members changes it for any serialized copies that are read back.
 */
public class CFVO implements Serializable{
    /**
     * Each constant holds the same text as the field it is named after, for example Title_STR is
     * "Title"; they are not final, so an assignment anywhere changes them for all users.
     */
    public static String User_ID_STR="User_ID";
    public static String CF_ID_STR="CF_ID";
    public static String Title_STR="Title";
    public static String PublishDate_STR="PublishDate";
    public static String PublishUser_STR="PublishUser";
    public static String PublishUserID_STR="PublishUserID";
    public static String CourseName_STR="CourseName";
    public static String IsShowCourse_STR="IsShowCourse";
    public static String EnterNameCount_STR="EnterNameCount";
    public static String IsShowEnter_STR="IsShowEnter";
    public static String URL_STR="URL";
    public static String Class_ID_STR="Class_ID";
    public static String ClassName_STR="ClassName";
    public static String CreateTimelog_STR="CreateTimelog";
    public static String ClassKindID_STR="ClassKindID";
    public static String ClassKindName_STR="ClassKindName";
    /**
     * These three hold the lowercase names of the good_str, comment_str and source_str fields,
     * unlike the capitalised names above.
     */
    public static String GOODS_STR="good_str";
    public static String COMMENT_STR="comment_str";
    public static String SOURCE_STR="source_str";
    private  String CF_ID;
    private  String Title;
    private  String PublishUser;
    private  String PublishDate;
    private  String CourseName;
    private  String IsShowCourse;
    private  String EnterNameCount;
    private  String IsShowEnter;
    private  String URL;
    private  String Class_ID;
    private  String ClassName;
    private  String CreateTimelog;
    private  String ClassKindID;
    private  String ClassKindName;
    private  String CanJoin;
    private  String CanDel;
    private  String PublishUserType;
    private  String PublishUserID;
    /**
     * These strings sit beside the goods, comments and sources lists, but nothing in this class
     * links them, so setting one side leaves the other unchanged.
     */
    private  String  good_str;
    private  String  comment_str;
    private  String  source_str;
    private String User_ID;
    private boolean isExpend=false;
    private int AmIIsFavor=0;
    /**
     * The lists stay null until their setters run, and the setters store the given reference
     * without copying it, so later changes by the caller show through the getters.
     */
    private  List<GoodVO> goods;
    private  List<CommentVO> comments;
    private  List<SourceVO> sources;
    private String EnterDate;
    private String EnterEDate;
    public String getUser_ID() {
        return User_ID;
    }
    public void setUser_ID(String user_ID) {
        User_ID = user_ID;
    }
    public String getGood_str() {
        return good_str;
    }
    public void setGood_str(String good_str) {
        this.good_str = good_str;
    }
    public String getComment_str() {
        return comment_str;
    }
    public void setComment_str(String comment_str) {
        this.comment_str = comment_str;
    }
    public String getSource_str() {
        return source_str;
    }
    public void setSource_str(String source_str) {
        this.source_str = source_str;
    }
    public String getPublishUserID() {
        return PublishUserID;
    }
    public void setPublishUserID(String publishUserID) {
        PublishUserID = publishUserID;
    }
    public String getPublishUserType() {
        return PublishUserType;
    }
    public void setPublishUserType(String publishUserType) {
        PublishUserType = publishUserType;
    }
    public String getCanDel() {
        return CanDel;
    }
    public void setCanDel(String canDel) {
        CanDel = canDel;
    }
    public String getCanJoin() {
        return CanJoin;
    }
    public void setCanJoin(String canJoin) {
        CanJoin = canJoin;
    }
    public String getCF_ID() {
        return CF_ID;
    }
    public void setCF_ID(String cF_ID) {
        CF_ID = cF_ID;
    }
    public String getTitle() {
        return Title;
    }
    public void setTitle(String title) {
        Title = title;
    }
    public String getPublishUser() {
        return PublishUser;
    }
    public void setPublishUser(String publishUser) {
        PublishUser = publishUser;
    }
    public String getPublishDate() {
        return PublishDate;
    }
    public void setPublishDate(String publishDate) {
        PublishDate = publishDate;
    }
    public String getCourseName() {
        return CourseName;
    }
    public void setCourseName(String courseName) {
        CourseName = courseName;
    }
    public String getIsShowCourse() {
        return IsShowCourse;
    }
    public void setIsShowCourse(String isShowCourse) {
        IsShowCourse = isShowCourse;
    }
    public String getEnterNameCount() {
        return EnterNameCount;
    }
    public void setEnterNameCount(String enterNameCount) {
        EnterNameCount = enterNameCount;
    }
    public String getIsShowEnter() {
        return IsShowEnter;
    }
    public void setIsShowEnter(String isShowEnter) {
        IsShowEnter = isShowEnter;
    }
    public String getURL() {
        return URL;
    }
    public void setURL(String uRL) {
        URL = uRL;
    }
    public String getClass_ID() {
        return Class_ID;
    }
    public void setClass_ID(String class_ID) {
        Class_ID = class_ID;
    }
    public String getClassName() {
        return ClassName;
    }
    public void setClassName(String className) {
        ClassName = className;
    }
    public String getCreateTimelog() {
        return CreateTimelog;
    }
    public void setCreateTimelog(String createTimelog) {
        CreateTimelog = createTimelog;
    }
    public String getClassKindID() {
        return ClassKindID;
    }
    public void setClassKindID(String classKindID) {
        ClassKindID = classKindID;
    }
    public String getClassKindName() {
        return ClassKindName;
    }
    public void setClassKindName(String classKindName) {
        ClassKindName = classKindName;
    }
    public List<GoodVO> getGoods() {
        return goods;
    }
    public void setGoods(List<GoodVO> goods) {
        this.goods = goods;
    }
    public List<CommentVO> getComments() {
        return comments;
    }
    public void setComments(List<CommentVO> comments) {
        this.comments = comments;
    }
    public List<SourceVO> getSources() {
        return sources;
    }
    public void setSources(List<SourceVO> sources) {
        this.sources = sources;
    }
    /**
     * Two CFVOs are equal when their CF_ID strings are equal; Class_ID does not matter, so IDs "5"
     * and "5" with classes "1" and "2" are equal.
     */
    public boolean equals(Object obj){
        boolean isEquals=false;
        if(obj==null){
            return isEquals;
        }
        else{
            if(obj instanceof CFVO){
                if(this==obj)
                    return true;
                // this.CF_ID is dereferenced here, so it must be set before equals is called with
                // another CFVO.
                if(this.CF_ID.equals(((CFVO)obj).getCF_ID())){
                    return true;
                }
                if(this.CF_ID.equals(((CFVO)obj).getCF_ID()) && this.Class_ID.equals(((CFVO)obj).getClass_ID())){
                    return true;
                }
            }
            // Reached when obj is not a CFVO or when the CF_IDs differ.
            return isEquals;
        }
    }
    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, and a null CF_ID gives 0, so equal
        // objects always share a hash code.
        return CF_ID == null ? 0 : CF_ID.hashCode();
    }
    public String getEnterEDate() {
        return EnterEDate;
    }
    public void setEnterEDate(String enterEDate) {
        EnterEDate = enterEDate;
    }
    public String getEnterDate() {
        return EnterDate;
    }
    public void setEnterDate(String enterDate) {
        EnterDate = enterDate;
    }
    /**
     * The is/set pair makes a bean property named "expend", not "isExpend", for tools that map by
     * accessor names.
     */
    public boolean isExpend() {
        return isExpend;
    }
    public void setExpend(boolean isExpend) {
        this.isExpend = isExpend;
    }
    public int getAmIIsFavor() {
        return AmIIsFavor;
    }
    public void setAmIIsFavor(int amIIsFavor) {
        AmIIsFavor = amIIsFavor;
    }
	
}
