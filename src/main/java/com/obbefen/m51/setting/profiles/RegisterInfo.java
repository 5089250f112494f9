/*
 * Holds the settings for one profile's SIP account: names, number, password and four server
 * addresses, each with a port. The long constructor treats null strings and zero ports as not
 * given and keeps the declared defaults, an empty string and 5070, while the setters store any
 * value unchecked. equals and hashCode compare the thirteen string and port settings but not id or
 * mUsingType, and toString likewise leaves those two out.
 */
package com.obbefen.m51.setting.profiles;

public class RegisterInfo {
    
    /**
     * Starts at -1 and no constructor assigns it, so only setId gives it another value; equals and
     * hashCode ignore it.
     */
    private int id = -1;
	private String mProfileName = "";
	/**
	 * The long constructor copies this as given, zero included, and it is left out of equals,
	 * hashCode and toString.
	 */
	private int mUsingType = 0;
	private String mDisplayName = "";
	private String mMobileName = "";
	private String mSipNumber = "";
	private String mSipPassword = "";
						
	private String mProxyServer = "";
						
	private String mBoundProxyServer = "";
						
	private String mSecProxyServer = "";
						
	private String mSecBoundProxyServer = "";
	
	/**
	 * 5070 stays whenever the constructor gets 0 for this port; the other three ports share the
	 * same default and rule.
	 */
	private int mProxyServerPort = 5070;
	
	private int mBoundProxyServerPort = 5070;
 
	private int mSecProxyServerPort = 5070;
	
	private int mSecBoundProxyServerPort = 5070;

	/**
	 * Leaves every field at its declared default: id -1, using type 0, empty strings and ports of
	 * 5070.
	 */
	public RegisterInfo() {
		super();
	}

	/**
	 * There is no id parameter, so the result keeps id -1 until setId is called. The arguments
	 * pair each server with its port in an order that differs from the field order, so callers
	 * must match parameters by position.
	 */
	public RegisterInfo(String mProfileName,int mUsingType, String mDisplayName,
			String mMobileName, String mSipNumber, String mSipPassword,
			String mProxyServer,int mProxyServerPort, String mBoundProxyServer,int mBoundProxyServerPort, 
			String mSecProxyServer, int mSecProxyServerPort,String mSecBoundProxyServer,int mSecBoundProxyServerPort) {

        // A null name leaves the empty default in place, so getmProfileName does not return null
        // for an object built here unless a setter later stores null.
        if(mProfileName != null){
            this.mProfileName = mProfileName;
        }
        
        // Unlike the strings and ports, this has no guard: 0 is stored as is.
        this.mUsingType = mUsingType;
        
		if (mDisplayName != null) {
			this.mDisplayName = mDisplayName;
		}

		if (mMobileName != null) {
			this.mMobileName = mMobileName;
		}

		if (mSipNumber != null) {
			this.mSipNumber = mSipNumber;
		}

		if (mSipPassword != null) {
			this.mSipPassword = mSipPassword;
		}

		// The server strings follow the same rule, so a null mSecProxyServer argument leaves an
		// empty string rather than null.
		if (mProxyServer != null) {
			this.mProxyServer = mProxyServer;
		}

		if (mBoundProxyServer != null) {
			this.mBoundProxyServer = mBoundProxyServer;
		}

		if (mSecProxyServer != null) {
			this.mSecProxyServer = mSecProxyServer;
		}

		if (mSecBoundProxyServer != null) {
			this.mSecBoundProxyServer = mSecBoundProxyServer;
		}

		// Only exactly 0 counts as absent: passing 0 keeps 5070, while a value such as -1 or 70000
		// is stored unchanged.
		if (mProxyServerPort != 0) {
			this.mProxyServerPort = mProxyServerPort;
		}

		if (mBoundProxyServerPort != 0) {
			this.mBoundProxyServerPort = mBoundProxyServerPort;
		}

		if (mSecProxyServerPort != 0) {
			this.mSecProxyServerPort = mSecProxyServerPort;
		}

		if (mSecBoundProxyServerPort != 0) {
			this.mSecBoundProxyServerPort = mSecBoundProxyServerPort;
		}
	}

	public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getmUsingType() {
        return mUsingType;
    }

    public void setmUsingType(int mUsingType) {
        this.mUsingType = mUsingType;
    }

    public String getmProfileName() {
        return mProfileName;
    }

    /**
     * Setters skip the constructor's guards, so setmProfileName(null) stores null; equals and
     * hashCode cope with that through their null checks.
     */
    public void setmProfileName(String mProfileName) {
        this.mProfileName = mProfileName;
    }

    public String getmDisplayName() {
		return mDisplayName;
	}

	public void setmDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}

	public String getmMobileName() {
		return mMobileName;
	}

	public void setmMobileName(String mMobileName) {
		this.mMobileName = mMobileName;
	}

	public String getmSipNumber() {
		return mSipNumber;
	}

	public void setmSipNumber(String mSipNumber) {
		this.mSipNumber = mSipNumber;
	}

	public String getmSipPassword() {
		return mSipPassword;
	}

	public void setmSipPassword(String mSipPassword) {
		this.mSipPassword = mSipPassword;
	}

	public String getmProxyServer() {
		return mProxyServer;
	}

	public void setmProxyServer(String mProxyServer) {
		this.mProxyServer = mProxyServer;
	}

	public String getmBoundProxyServer() {
		return mBoundProxyServer;
	}

	public void setmBoundProxyServer(String mBoundProxyServer) {
		this.mBoundProxyServer = mBoundProxyServer;
	}

	public String getmSecProxyServer() {
		return mSecProxyServer;
	}

	public void setmSecProxyServer(String mSecProxyServer) {
		this.mSecProxyServer = mSecProxyServer;
	}

	public String getmSecBoundProxyServer() {
		return mSecBoundProxyServer;
	}

	public void setmSecBoundProxyServer(String mSecBoundProxyServer) {
		this.mSecBoundProxyServer = mSecBoundProxyServer;
	}

	public int getmProxyServerPort() {
		return mProxyServerPort;
	}

	/**
	 * setmProxyServerPort(0) stores 0, unlike the constructor, which would keep 5070.
	 */
	public void setmProxyServerPort(int mProxyServerPort) {
		this.mProxyServerPort = mProxyServerPort;
	}

	public int getmBoundProxyServerPort() {
		return mBoundProxyServerPort;
	}

	public void setmBoundProxyServerPort(int mBoundProxyServerPort) {
		this.mBoundProxyServerPort = mBoundProxyServerPort;
	}

	public int getmSecProxyServerPort() {
		return mSecProxyServerPort;
	}

	public void setmSecProxyServerPort(int mSecProxyServerPort) {
		this.mSecProxyServerPort = mSecProxyServerPort;
	}

	public int getmSecBoundProxyServerPort() {
		return mSecBoundProxyServerPort;
	}

	public void setmSecBoundProxyServerPort(int mSecBoundProxyServerPort) {
		this.mSecBoundProxyServerPort = mSecBoundProxyServerPort;
	}

	@Override
	public String toString() {
		return "RegisterInfo [mProfileName=" + mProfileName
				+ ", mDisplayName=" + mDisplayName + ", mMobileName="
				+ mMobileName + ", mSipNumber=" + mSipNumber
				+ ", mSipPassword=" + mSipPassword + ", mProxyServer="
				+ mProxyServer + ", mBoundProxyServer=" + mBoundProxyServer
				+ ", mSecProxyServer=" + mSecProxyServer
				+ ", mSecBoundProxyServer=" + mSecBoundProxyServer
				+ ", mProxyServerPort=" + mProxyServerPort
				+ ", mBoundProxyServerPort=" + mBoundProxyServerPort
				+ ", mSecProxyServerPort=" + mSecProxyServerPort
				+ ", mSecBoundProxyServerPort=" + mSecBoundProxyServerPort
				+ "]";
	}

	@Override
	public int hashCode() {
		// Uses a 31-multiplier hash over the same thirteen fields that equals compares, in
		// alphabetical field order, with nulls counting as 0, so objects that are equal by equals
		// hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mBoundProxyServer == null) ? 0 : mBoundProxyServer.hashCode());
		result = prime * result + mBoundProxyServerPort;
		result = prime * result
				+ ((mDisplayName == null) ? 0 : mDisplayName.hashCode());
		result = prime * result
				+ ((mMobileName == null) ? 0 : mMobileName.hashCode());
		result = prime * result
				+ ((mProfileName == null) ? 0 : mProfileName.hashCode());
		result = prime * result
				+ ((mProxyServer == null) ? 0 : mProxyServer.hashCode());
		result = prime * result + mProxyServerPort;
		result = prime
				* result
				+ ((mSecBoundProxyServer == null) ? 0 : mSecBoundProxyServer
						.hashCode());
		result = prime * result + mSecBoundProxyServerPort;
		result = prime * result
				+ ((mSecProxyServer == null) ? 0 : mSecProxyServer.hashCode());
		result = prime * result + mSecProxyServerPort;
		result = prime * result
				+ ((mSipNumber == null) ? 0 : mSipNumber.hashCode());
		// The null test is reversed but gives the same result as for the other fields.
		result = prime * result
				+ ((mSipPassword != null) ? mSipPassword.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Comparing with getClass means an instance of a subclass is never equal to a plain
		// RegisterInfo, even with identical fields.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RegisterInfo other = (RegisterInfo) obj;
		// Strings match when both are null or String.equals holds; ports match by value.
		if (mBoundProxyServer == null) {
			if (other.mBoundProxyServer != null)
				return false;
		} else if (!mBoundProxyServer.equals(other.mBoundProxyServer))
			return false;
		if (mBoundProxyServerPort != other.mBoundProxyServerPort)
			return false;
		if (mDisplayName == null) {
			if (other.mDisplayName != null)
				return false;
		} else if (!mDisplayName.equals(other.mDisplayName))
			return false;
		if (mMobileName == null) {
			if (other.mMobileName != null)
				return false;
		} else if (!mMobileName.equals(other.mMobileName))
			return false;
		if (mProfileName == null) {
			if (other.mProfileName != null)
				return false;
		} else if (!mProfileName.equals(other.mProfileName))
			return false;
		if (mProxyServer == null) {
			if (other.mProxyServer != null)
				return false;
		} else if (!mProxyServer.equals(other.mProxyServer))
			return false;
		if (mProxyServerPort != other.mProxyServerPort)
			return false;
		if (mSecBoundProxyServer == null) {
			if (other.mSecBoundProxyServer != null)
				return false;
		} else if (!mSecBoundProxyServer.equals(other.mSecBoundProxyServer))
			return false;
		if (mSecBoundProxyServerPort != other.mSecBoundProxyServerPort)
			return false;
		if (mSecProxyServer == null) {
			if (other.mSecProxyServer != null)
				return false;
		} else if (!mSecProxyServer.equals(other.mSecProxyServer))
			return false;
		if (mSecProxyServerPort != other.mSecProxyServerPort)
			return false;
		if (mSipNumber == null) {
			if (other.mSipNumber != null)
				return false;
		} else if (!mSipNumber.equals(other.mSipNumber))
			return false;
		if (mSipPassword == null) {
			if (other.mSipPassword != null)
				return false;
		} else if (!mSipPassword.equals(other.mSipPassword))
			return false;
		// Two objects with different ids or using types still reach here as equal when all
		// thirteen settings match.
		return true;
	}
}
