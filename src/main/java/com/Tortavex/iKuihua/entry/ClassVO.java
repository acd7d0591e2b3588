/*
 * Describes a class as strings (ID, names, number, permissions, creator, join state, city, season,
 * user and role fields), along with lists of TeacherVO and StudentVO members and an untyped Object
 * list. Class_ID carries the xUtils @Id annotation, which marks it as the key when the object goes
 * through that library's database layer. equals and hashCode both use only Class_ID, so lists and
 * hash sets treat two ClassVOs with the same Class_ID as one. The boolean isCheck starts false and
 * changes only through setCheck.
 */
package com.Tortavex.iKuihua.entry;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

/**
 * 班级
 *
 */
public class ClassVO implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 7330285663388236328L;
	/**
	 * Marks Class_ID as the key column for xUtils database storage, and it is also the only field
	 * equals and hashCode look at.
	 */
	@Id
	private String Class_ID;
    private String ClassID;
	/**
	 * Name and ClassNameCN are independent fields, and no code here keeps them in step.
	 */
	private String Name;
    private String ClassNameCN;
	private String Class_NickName;
	private String Class_NO;
	private String CanSendMsg;
	private String CanCall;
	private String Creator;
	private String IsJoin;
    private String CityCode;
    private String CityName;
    private String User_ID;
    private String Status;
    private String UserType;
	private String TrueName;
    private String SeasonID;
    private String Season_Name;
    private List<TeacherVO> ClassUser;
    private List<StudentVO> ClassStudent;
    private String Type;
    private String Role;
    private boolean isCheck=false;
    /**
     * The element type is Object, so callers must cast what they read back; the list is null until
     * set.
     */
    private List<Object> objs;

    public List<Object> getObjs() {
		return objs;
	}
	public void setObjs(List<Object> objs) {
		this.objs = objs;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getCanSendMsg() {
		return CanSendMsg;
	}
	public void setCanSendMsg(String canSendMsg) {
		CanSendMsg = canSendMsg;
	}
	public String getCanCall() {
		return CanCall;
	}
	public void setCanCall(String canCall) {
		CanCall = canCall;
	}
	public List<TeacherVO> getClassUser() {
		return ClassUser;
	}
	public void setClassUser(List<TeacherVO> classUser) {
		ClassUser = classUser;
	}
	public List<StudentVO> getClassStudent() {
		return ClassStudent;
	}
	public void setClassStudent(List<StudentVO> classStudent) {
		ClassStudent = classStudent;
	}
	public String getSeasonID() {
		return SeasonID;
	}
	public void setSeasonID(String seasonID) {
		SeasonID = seasonID;
	}
	public String getSeason_Name() {
		return Season_Name;
	}
	public void setSeason_Name(String season_Name) {
		Season_Name = season_Name;
	}
	public String getClass_ID()
	{
		return Class_ID;
	}
	public void setClass_ID(String class_ID)
	{
		Class_ID = class_ID;
	}
	public String getName()
	{
		return Name;
	}
	public void setName(String name)
	{
		Name = name;
	}
	public String getClass_NickName()
	{
		return Class_NickName;
	}
	public void setClass_NickName(String class_NickName)
	{
		Class_NickName = class_NickName;
	}
	public String getClass_NO()
	{
		return Class_NO;
	}
	public void setClass_NO(String class_NO)
	{
		Class_NO = class_NO;
	}
	/**
	 * Same Class_ID means equal, so class "A1" loaded twice with different names still counts as
	 * one.
	 */
	public boolean equals(Object obj){
		if(obj==null || !(obj instanceof ClassVO))
			return false;
		else{
			// this.Class_ID is dereferenced once obj is a different ClassVO, so it must be set
			// before such a comparison.
			if(this==obj)
				return true;
			else if(this.Class_ID.equals(((ClassVO)obj).getClass_ID()))
				return true;
			else
				return false;
		}
	}
	public int hashCode(){
		// A null Class_ID hashes to 0; otherwise the string's own hash is used, which matches
		// equals.
		return Class_ID == null ? 0 : Class_ID.hashCode();
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getCreator() {
		return Creator;
	}
	public void setCreator(String creator) {
		Creator = creator;
	}
	public String getIsJoin() {
		return IsJoin;
	}
	public void setIsJoin(String isJoin) {
		IsJoin = isJoin;
	}
	public String getCityCode() {
		return CityCode;
	}
	public void setCityCode(String cityCode) {
		CityCode = cityCode;
	}
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getUser_ID() {
		return User_ID;
	}
	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}
	public String getUserType() {
		return UserType;
	}
	public void setUserType(String userType) {
		UserType = userType;
	}
	/**
	 * The accessors form a bean property named "check".
	 */
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public String getRole() {
		return Role;
	}
	public void setRole(String role) {
		Role = role;
	}
	public String getClassID() {
		return ClassID;
	}
	public void setClassID(String classID) {
		ClassID = classID;
	}
	public String getClassNameCN() {
		return ClassNameCN;
	}
	public void setClassNameCN(String classNameCN) {
		ClassNameCN = classNameCN;
	}
}
